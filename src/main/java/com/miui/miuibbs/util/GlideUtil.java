/*
 * Wraps Glide 3 image loading into an ImageView or a Bitmap target. Every request caches the
 * transformed result on disk, skips the memory cache and shows a placeholder. Overloads that take
 * a Context do nothing unless it is an Activity. Fragment overloads tie the request to that
 * fragment's lifecycle instead. Pausing and resuming act on all requests of the given context.
 */
package com.miui.miuibbs.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.Target;
import com.miui.miuibbs.R;

import java.lang.ref.WeakReference;

public class GlideUtil {

    /**
     * No Activity check here; Glide.with(fragment) already binds the request to the fragment's
     * lifecycle.
     */
    public static void loadDrawableImage(Fragment fragment, ImageView imageView, String customImageUrl) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        if (imageViewRef != null) {
            // DiskCacheStrategy.RESULT stores the decoded, fitted image on disk, while
            // skipMemoryCache(true) forces every load past the in-memory cache.
            Glide.with(fragment)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line)
                    .crossFade()
                    .fitCenter()
                    .into(imageViewRef);
        }
    }

    public static void loadDrawableImage(Fragment fragment, ImageView imageView, String customImageUrl, int placeholder) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        if (imageViewRef != null) {
            Glide.with(fragment)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(placeholder)
                    .crossFade()
                    .fitCenter()
                    .into(imageViewRef);
        }
    }

    public static void loadDrawableImage(Context context, ImageView imageView, String customImageUrl) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        // A non-Activity context, such as the application context, makes this call a no-op, so the
        // view keeps whatever it showed before.
        if (imageViewRef != null && context instanceof Activity) {
            Glide.with(context)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line)
                    .crossFade()
                    .fitCenter()
                    .into(imageViewRef);
        }
    }

    public static void loadDrawableImage(Context context, ImageView imageView, String customImageUrl, int width, int height) {
        loadDrawableImage(context, imageView, customImageUrl, width, height, true);
    }

    public static void loadDrawableImage(Context context, ImageView imageView, String customImageUrl, int width, int height, boolean needCrossFade) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        // override fixes the decoded size, for example 200×200, instead of measuring the view.
        if (imageViewRef != null && context instanceof Activity) {
            DrawableRequestBuilder<String> tDrawableRequestBuilder = Glide.with(context)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.solid_gray_line)
                    .fitCenter()
                    .override(width, height);
            // With needCrossFade false, dontAnimate shows the image at once, with no fade from the
            // placeholder.
            if (needCrossFade) {
                tDrawableRequestBuilder.crossFade();
            } else {
                tDrawableRequestBuilder.dontAnimate();
            }
            tDrawableRequestBuilder.into(imageViewRef);
        }
    }

    public static void loadDrawableImage(Context context, ImageView imageView, String customImageUrl, int placeholder) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        if (imageViewRef != null && context instanceof Activity) {
            Glide.with(context)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(placeholder)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .crossFade()
                    .into(imageViewRef);
        }
    }

    /**
     * asBitmap delivers a decoded Bitmap to the target instead of a drawable; the target receives
     * nothing if the context is not an Activity.
     */
    public static void loadDrawableImage(Context context, String customImageUrl, Target<Bitmap> target) {
        if (context instanceof Activity) {
            Glide.with(context)
                    .load(customImageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.solid_gray_line)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(target);
        }
    }

    /**
     * The result is fitted to the view first, then passed through the caller's transformation.
     */
    public static void loadTransformImage(Context context, ImageView imageView, String customImageUrl, BitmapTransformation bitmapTransformation) {
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        ImageView imageViewRef = imageViewWeakReference.get();
        if (imageViewRef != null && context instanceof Activity) {
            Glide.with(context)
                    .load(customImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.solid_gray_line)
                    .skipMemoryCache(true)
                    // Both in one call, as a later fitCenter() would replace the given
                    // transformation.
                    .transform(new FitCenter(context), bitmapTransformation)
                    .crossFade()
                    .into(imageViewRef);
        }
    }

    public static void resumeGlideRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * Pauses only requests managed for this context; resumeGlideRequests restarts them.
     */
    public static void pauseGlideRequests(Context context) {
        Glide.with(context).pauseRequests();
    }
}
