/*
 * Supplies the main-tab ViewPager with five page fragments that are created once in the
 * constructor and kept in a SparseArray keyed by positions 0 to 4. getItem and
 * getFragmentAtPosition both read that array, so the pager and outside callers get the same
 * instances, and getCount is the array size. destroyItem has an empty body, so the base class's
 * removal of a fragment that leaves the pager's window never runs and each page keeps its
 * fragment.
 */
package com.miui.miuibbs.business.maintab;

import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.askeverybody.AskEverybodyFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.mycircle.MyCircleFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.myspace.MySpaceEntryFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;

/**
 * ViewPager的Fragment适配器
 */
public class BbsTabFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Position-to-fragment map filled once by initTabFragments; the keys run 0 to 4 with no gaps.
     */
    private SparseArray<BBSBaseFragment> mTabFragments = new SparseArray<BBSBaseFragment>();

    public BbsTabFragmentAdapter(FragmentManager fm) {
        super(fm);
        initTabFragments();
    }

    private void initTabFragments() {
        // The put order fixes each tab's position, so a page's index here is the index the pager
        // shows it at.
        mTabFragments.put(0, new RecommendFragment());
        mTabFragments.put(1, new MyCircleFragment());
        mTabFragments.put(2, new AskEverybodyFragment());
        mTabFragments.put(3, new CircleNewestFragment());
        mTabFragments.put(4, new MySpaceEntryFragment());
    }

    // 不销毁页面，保留已创建的Fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public BBSBaseFragment getItem(int i) {
        // SparseArray.get returns null for a key that was never put, so any index outside 0 to 4
        // yields null.
        return mTabFragments.get(i);
    }

    @Override
    public int getCount() {
        return mTabFragments.size();
    }

    public BBSBaseFragment getFragmentAtPosition(int position){
        return mTabFragments.get(position);
    }
}
