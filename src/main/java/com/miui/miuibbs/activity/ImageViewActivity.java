/*
 * Shows a swipeable, zoomable gallery of image URLs passed in the "image_list" extra, opening at
 * "image_position". The position field follows the current page through onPageSelected. It drives
 * both the "current/total" title and the action-bar menu, whose save and QR code items act on the
 * image at that position. ViewPagerAdapter builds one page per URL, loading GIFs and other images
 * through separate ImageUtils calls and enabling pinch zoom once each image has loaded.
 */
package com.miui.miuibbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.ActionMenu;
import com.miui.miuibbs.widget.TitleActionBar;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AppCompatBaseActivity implements ViewPager.OnPageChangeListener {
    public static final String TAG = "ImageViewActivity";

    private ViewPager mViewPager;

    private ArrayList<String> mImageList;

    /**
     * Zero-based index of the page shown; the popup menu callback reads it to pick the image to
     * act on.
     */
    private int position;

    /**
     * Tapping the action bar image opens the popup menu built by mActionCallBack.
     */
    private View.OnClickListener actionBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getTitleActionBar().showActionMenu();
        }
    };

    private ActionMenu.PopupMenuCallBack mActionCallBack = new ActionMenu.PopupMenuCallBack() {

        @Override
        public void onPreparePopupMenu(PopupMenu menu) {
        }

        @Override
        public void onCreatePopupMenu(PopupMenu menu) {
            menu.getMenuInflater().inflate(R.menu.image_menu, menu.getMenu());
        }

        @Override
        public boolean onPopupItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.save:
                    ImageUtils.saveImageToGallery(ImageViewActivity.this, mImageList.get(position));
                    break;
                case R.id.qrcode:
                    ImageUtils.decodeQRcode(ImageViewActivity.this, mImageList.get(position));
                    break;
            }

            return false;
        }
    };

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        TitleActionBar actionBar = getTitleActionBar();
        actionBar.setImageAction(R.drawable.action_bar_menu_bg);
        actionBar.setOnActionClickListener(actionBarListener);
        actionBar.initActionMenu(mActionCallBack);

        Intent intent = getIntent();
        mImageList = intent.getStringArrayListExtra("image_list");
        position = intent.getIntExtra("image_position", 0);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setAdapter(new ViewPagerAdapter());
        // The page listener is added after setCurrentItem, so the initial title comes from the
        // direct updatePosition call below.
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(this);
        updatePosition(position);
    }

    /**
     * The title is one-based: position 2 of 5 images shows "3/5".
     */
    private void updatePosition(int position) {
        this.position = position;
        setTitle((position + 1) + "/" + mImageList.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = mImageList.get(position);

            // Inflated without a parent and attached by container.addView below.
            ViewGroup view = (ViewGroup) LayoutInflater.from(ImageViewActivity.this).
                    inflate(R.layout.image_layout, null);

            final ImageView imageView = (ImageView) view
                    .findViewById(R.id.image_view);

            final ProgressBar progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

            if (ImageUtils.isGif(url)) {
                // If loading fails the progress bar stays visible, since onException only returns
                // false to leave Glide's default handling in place.
                ImageUtils.loadLimitGifImage(imageView, url, new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Zoom is attached only once the drawable is ready, and returning false
                        // lets Glide still set it on the target.
                        progressBar.setVisibility(View.GONE);
                        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
                        mAttacher.update();
                        return false;
                    }
                });
            } else {
                ImageUtils.loadLimitImage(imageView, url, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
                        mAttacher.update();
                        return false;
                    }
                });
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView((ViewGroup) object);
        }
    }

}
