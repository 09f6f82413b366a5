/*
 * Supplies the activity's prebuilt fragment list to the ViewPager, with page titles looked up by
 * position from FragmentTypeManager. It records an analytics count each time the first or second
 * page is instantiated.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.util.BBSMiStatInterface;

import java.util.ArrayList;
import java.util.List;

public class QAndAFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<QAndAFragment> mFragments = new ArrayList<QAndAFragment>();

    private Context mContext;

    public QAndAFragmentPagerAdapter(Context context, FragmentManager fm, List<QAndAFragment> fragmentList) {
        super(fm);
        mContext = context;
        // The caller's list is kept by reference, so the activity's mFragmentList and this adapter
        // index the same fragments.
        mFragments = fragmentList;
    }

    @Override
    public QAndAFragment getItem(int position) {
        // An out-of-range position or a missing list yields null rather than an exception.
        return (mFragments != null && position >= 0 && position < mFragments.size()) ? mFragments.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions 0 and 1 match the "new" and high-reward tabs in FragmentTypeManager order.
        switch (position) {
            case 0:
                BBSMiStatInterface.recordCountEvent(Analytics.Category.QA, Analytics.Key.LASTEST);
                break;
            case 1:
                BBSMiStatInterface.recordCountEvent(Analytics.Category.QA, Analytics.Key.REWARDING);
                break;
            default:
                break;
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here.
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the singleton, which is rebuilt if the locale country has changed since
        // it was created.
        return FragmentTypeManager.getInstance(mContext).getTitleByIndex(position);
    }
}
