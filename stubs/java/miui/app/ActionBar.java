// Stand-in for the system UI SDK's miui.app.ActionBar: forwards to the platform action bar and adds fragment tabs.
package miui.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SpinnerAdapter;

public class ActionBar extends android.app.ActionBar {
    final android.app.ActionBar mDelegate;
    private android.app.Activity mActivity;
    private FragmentManager mFragmentManager;

    ActionBar(android.app.Activity activity, android.app.ActionBar delegate) {
        mActivity = activity;
        mDelegate = delegate;
    }

    /** Tabs added later show their fragments in the activity's content view. */
    public void setFragmentViewPagerMode(android.app.Activity activity, FragmentManager fragmentManager, boolean allowSwipe) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mDelegate.setNavigationMode(NAVIGATION_MODE_TABS);
    }

    public int addFragmentTab(final String tag, Tab tab, final Class<? extends Fragment> fragmentClass,
            final Bundle args, boolean hasActionMenu) {
        tab.setTabListener(new TabListener() {
            @Override
            public void onTabSelected(Tab tab, FragmentTransaction ft) {
                FragmentManager fm = mFragmentManager != null ? mFragmentManager : mActivity.getFragmentManager();
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment == null) {
                    ft.add(android.R.id.content, Fragment.instantiate(mActivity, fragmentClass.getName(), args), tag);
                } else {
                    ft.attach(fragment);
                }
            }

            @Override
            public void onTabUnselected(Tab tab, FragmentTransaction ft) {
                FragmentManager fm = mFragmentManager != null ? mFragmentManager : mActivity.getFragmentManager();
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    ft.detach(fragment);
                }
            }

            @Override
            public void onTabReselected(Tab tab, FragmentTransaction ft) {
            }
        });
        mDelegate.addTab(tab);
        return mDelegate.getTabCount() - 1;
    }

    @Override public Context getThemedContext() { return mDelegate.getThemedContext(); }
    @Override public void setHomeButtonEnabled(boolean enabled) { mDelegate.setHomeButtonEnabled(enabled); }
    @Override public void setCustomView(View view) { mDelegate.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mDelegate.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mDelegate.setCustomView(resId); }
    @Override public void setIcon(int resId) { mDelegate.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mDelegate.setIcon(icon); }
    @Override public void setLogo(int resId) { mDelegate.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mDelegate.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { mDelegate.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { mDelegate.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mDelegate.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mDelegate.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mDelegate.setTitle(title); }
    @Override public void setTitle(int resId) { mDelegate.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mDelegate.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mDelegate.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mDelegate.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { mDelegate.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mDelegate.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mDelegate.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mDelegate.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mDelegate.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mDelegate.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { mDelegate.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return mDelegate.getCustomView(); }
    @Override public CharSequence getTitle() { return mDelegate.getTitle(); }
    @Override public CharSequence getSubtitle() { return mDelegate.getSubtitle(); }
    @Override public int getNavigationMode() { return mDelegate.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { mDelegate.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return mDelegate.getDisplayOptions(); }
    @Override public Tab newTab() { return mDelegate.newTab(); }
    @Override public void addTab(Tab tab) { mDelegate.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { mDelegate.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { mDelegate.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { mDelegate.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { mDelegate.removeTab(tab); }
    @Override public void removeTabAt(int position) { mDelegate.removeTabAt(position); }
    @Override public void removeAllTabs() { mDelegate.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { mDelegate.selectTab(tab); }
    @Override public Tab getSelectedTab() { return mDelegate.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return mDelegate.getTabAt(index); }
    @Override public int getTabCount() { return mDelegate.getTabCount(); }
    @Override public int getHeight() { return mDelegate.getHeight(); }
    @Override public void show() { mDelegate.show(); }
    @Override public void hide() { mDelegate.hide(); }
    @Override public boolean isShowing() { return mDelegate.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mDelegate.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mDelegate.removeOnMenuVisibilityListener(listener); }
}
