package com.miui.miuibbs.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab indicators in the action bar kept in step with a ViewPager. Tab i shows page i, built from
 * the Fragment class given in addFragmentTab.
 */
public class TabActionBar extends TitleActionBar implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    private TabFragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private List<ActionBar.Tab> mTabs = new ArrayList<ActionBar.Tab>();
    private final LinearLayout mTabLayout;
    private int mSelectedPosition;

    /**
     * Create a TabActionBar, which has an adjustable title, ImageView action, TextView action and a ViewPager.
     * The icon either closes or goes back. Double-tapping the title scrolls registered views to the top.
     * Use {@link #addFragmentTab(java.lang.String, ActionBar.Tab, Class)} to specify all tabs, and {@link #setViewPager(android.support.v4.view.ViewPager)}
     * to specify which ViewPager should connect with the TabActionBar.
     * 
     * @param actionBar android {@link ActionBar}
     */
    public TabActionBar(ActionBar actionBar) {
        super(actionBar);
        setCustomView(R.layout.tab_layout);
        mTabLayout = (LinearLayout)getCustomView();
    }

    /**
     * Set ViewPager to the Tabbed ActionBar (Before add any tab to the actionBar!).
     * @param viewPager ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Must run before addFragmentTab, because that call notifies mPagerAdapter, which is
        // created here.
        mViewPager = viewPager;
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        final Activity activity = CompatUtils.getActivity(mViewPager);
        mPagerAdapter = new TabFragmentPagerAdapter(activity.getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Add a Fragment to Tabbed ActionBar, along with its corresponding {@link android.app.Fragment}
     * class (See {@link android.support.v13.app.FragmentStatePagerAdapter}).
     *
     * @param tabTag the Tag for Tab
     * @param tab the Tab
     * @param fragmentClass fragmentClass
     */
    public void addFragmentTab(String tabTag, ActionBar.Tab tab, Class<?> fragmentClass) {
        tab.setTag(fragmentClass);
        mTabs.add(tab);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, mTabLayout, false);
        ((TextView)view.findViewById(android.R.id.text1)).setText(tab.getText());
        view.setOnTouchListener(this);
        mTabLayout.addView(view);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // mSelectedPosition starts at 0, so the first page change clears tab 0. Child index and
        // page position are assumed to match.
        setTabSelected(mSelectedPosition, false);
        setTabSelected(position, true);
        mSelectedPosition = position;
    }

    private void setTabSelected(int position, boolean selected) {
        View view = mTabLayout.getChildAt(position).findViewById(android.R.id.text1);
        view.setSelected(selected);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tapping a tab moves the pager to that tab's page. The touch also feeds the shared
        // gesture detector, so double taps on tabs scroll to the top.
        final int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (v == mTabLayout.getChildAt(i)) {
                mViewPager.setCurrentItem(i);
            }
        }
        getGestureDetector().onTouchEvent(event);
        // Always consumes the touch, so tab views receive no click events.
        return true;
    }

    /**
     * getItem instantiates the class stored as the tab's tag through newInstance. That class needs
     * a public no-argument constructor.
     */
    private class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            @SuppressWarnings("unchecked")
            Class<Fragment> fragmentClass = (Class<Fragment>)mTabs.get(position).getTag();
            try {
                return fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }
    }
}
