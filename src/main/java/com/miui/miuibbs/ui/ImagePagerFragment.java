/*
 * Shows a full-screen, swipeable view of the images that were checked when the pager opened, with
 * a checkbox that checks or unchecks the current image. The host activity must implement
 * ItemCheckedController; it owns the real selection, and this fragment only keeps a snapshot list
 * that decides which pages exist. Checkbox clicks go to the controller, which notifies the
 * registered observer, which refreshes the hint text and the checkbox. The observer is registered
 * only between onStart and onStop.
 */
package com.miui.miuibbs.ui;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.miui.miuibbs.R;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.ui.utility.ItemCheckedController;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.HackViewPager;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = ImagePagerFragment.class.getSimpleName();

    private HackViewPager mViewPager;
    private CheckBox mCheckBoxChoose;
    private TextView mTextHint;

    private ViewPagerAdapter mAdapter;

    private ItemCheckedController<ImageItem> mCheckedController;
    private DataSetObserver mCheckedSetObserver;
    private ArrayList<ImageItem> mInitImagesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement ItemCheckedController,
        // so only such activities may host this fragment.
        mCheckedController = (ItemCheckedController<ImageItem>) getActivity();
        mAdapter = new ViewPagerAdapter();
        mCheckedSetObserver = new CheckedSetObserver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
        mViewPager = (HackViewPager) rootView.findViewById(R.id.view_pager);
        mCheckBoxChoose = (CheckBox) rootView.findViewById(R.id.checkbox);
        mTextHint = (TextView) rootView.findViewById(R.id.text_hint);

        mViewPager.addOnPageChangeListener(this);
        mCheckBoxChoose.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A copy is needed because the controller hands back its live list, so without it
        // unchecking an image would remove its page while it is on screen. With the copy, an
        // unchecked image keeps its page and can be checked again.
        mInitImagesList = new ArrayList<>(mCheckedController.getCheckedItemList());
        mViewPager.setAdapter(mAdapter);
        // The page listener does not fire for the first page shown, so the title, hint and
        // checkbox are synced here once.
        updateByDataSet();
    }

    private void updateByDataSet() {
        // The hint shows the controller's current checked count, not the size of the snapshot.
        mTextHint.setText(getString(R.string.choose_hint, mCheckedController.getCheckedCount()));
        updateByPosition();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so the controller calls into this fragment only while it is started.
        mCheckedController.addCheckedSetObserver(mCheckedSetObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        mCheckedController.removeCheckedSetObserver(mCheckedSetObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-time statistics, closed by recordPageEnd in onPause.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateByPosition();
    }

    private void updateByPosition() {
        int position = mViewPager.getCurrentItem();
        // The title is one-based, so position 0 of a three-image snapshot reads "1/3".
        getActivity().setTitle((position + 1) + "/" + mInitImagesList.size());
        // The checkbox shows whether the snapshot item is still in the controller's checked set.
        mCheckBoxChoose.setChecked(mCheckedController.isItemChecked(mInitImagesList.get(mViewPager.getCurrentItem())));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // requested new state. When the controller applies it, it notifies the observer,
                // which re-syncs this checkbox.
                mCheckedController.onItemCheckedChange(mInitImagesList.get(mViewPager.getCurrentItem()), mCheckBoxChoose.isChecked());
                break;
        }
    }

    /**
     * Makes one page per snapshot item. The page view itself serves as the key object that the
     * pager passes back.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imageUrl = mInitImagesList.get(position).getData();
            // Inflated without a parent and then added to the container explicitly, as the
            // PagerAdapter contract requires.
            final ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.image_layout, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            // When loading fails the progress bar stays visible. On success the spinner is hidden
            // and PhotoViewAttacher adds zoom and pan. Returning false in both callbacks lets
            // Glide set the drawable on the target as usual.
            ImageUtils.loadLimitImage(imageView, imageUrl, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                    attacher.update();
                    return false;
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mInitImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object is the view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((ViewGroup) object);
        }

    }

    /**
     * Connects the controller's change notifications to a full refresh of the hint and the current
     * page's checkbox.
     */
    private class CheckedSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            updateByDataSet();
        }
    }

}
