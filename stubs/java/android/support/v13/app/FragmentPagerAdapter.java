// Stand-in for support-v13's FragmentPagerAdapter (not served): keeps every page's android.app.Fragment in the FragmentManager, detaching pages off screen.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FragmentPagerBaseAdapter {
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }
}
