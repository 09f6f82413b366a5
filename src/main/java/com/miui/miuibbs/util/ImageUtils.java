package com.miui.miuibbs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miui.miuibbs.BuildConfig;
import com.miui.miuibbs.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading through Glide, and the local image files made for posts.
 */
public class ImageUtils {
    /**
     * Larger pictures are scaled down before they are attached to a post.
     */
    private static final int MAX_BITMAP_SIZE = 1920;
    /**
     * Saving a picture needs at least this much free space.
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, 0);
    }

    /**
     * A placeholder of 0 shows nothing while loading.
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .crossFade()
                .into(imageView);
    }

    public static void loadTransformImage(ImageView imageView, String url, BitmapTransformation transformation) {
        loadTransformImage(imageView, url, 0, transformation);
    }

    public static void loadTransformImage(ImageView imageView, String url, int placeholder,
                                          BitmapTransformation transformation) {
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .transform(transformation)
                .into(imageView);
    }

    /**
     * Loads at most the screen's size, so a very large picture does not exhaust memory.
     */
    public static void loadLimitImage(ImageView imageView, String url,
                                      RequestListener<String, GlideDrawable> listener) {
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(metrics.widthPixels, metrics.heightPixels)
                .listener(listener)
                .into(imageView);
    }

    public static void loadLimitGifImage(ImageView imageView, String url,
                                         RequestListener<String, GifDrawable> listener) {
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        Glide.with(imageView.getContext())
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(metrics.widthPixels, metrics.heightPixels)
                .listener(listener)
                .into(imageView);
    }

    /**
     * Decodes the file at path, or the uri string, into a bitmap of at most width by height
     * pixels and hands it to target.
     */
    public static void loadUriImage(Context context, String path, int width, int height,
                                    SimpleTarget<Bitmap> target) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .override(width, height)
                .into(target);
    }

    /**
     * "a.gif" and "a.GIF?x=1" are gifs.
     */
    public static boolean isGif(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /**
     * Decodes a local picture, halving its size until both sides fit MAX_BITMAP_SIZE. Null when
     * the file is not a picture.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_BITMAP_SIZE || options.outHeight / sampleSize > MAX_BITMAP_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Re-encodes the bitmap as JPEG at quality ratio (0.8 gives quality 80) and decodes it again.
     */
    public static Bitmap imageCompress(Bitmap bitmap, float ratio) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (ratio * 100), out);
        byte[] data = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        return result != null ? result : bitmap;
    }

    public static boolean ensureEnoughSpaceForImage() {
        File dir = getImageDir();
        dir.mkdirs();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() > MIN_FREE_SPACE;
    }

    /**
     * Writes the bitmap as JPEG to a new file in the app's image folder and returns that file,
     * or null when it could not be written.
     */
    public static File saveImage(Bitmap bitmap) {
        File dir = getImageDir();
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (!writeJpeg(bitmap, file)) {
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * Downloads the picture into the public pictures folder and tells the media scanner, with a
     * toast for the outcome.
     */
    public static void saveImageToGallery(final Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        BuildConfig.APPLICATION_ID);
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                if (writeJpeg(resource, file)) {
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    UiUtil.showToast(appContext, R.string.info_download_complete);
                } else {
                    UiUtil.showToast(appContext, R.string.info_download_failed);
                }
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                UiUtil.showToast(appContext, R.string.info_download_failed);
            }
        });
    }

    /**
     * Looks for a QR code in the picture at url and hands its text, or none, to
     * ActionUtil.viewQRcode as the scan screen does.
     */
    public static void decodeQRcode(final Context context, String url) {
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                int[] pixels = new int[width * height];
                resource.getPixels(pixels, 0, width, 0, 0, width, height);
                String text = null;
                try {
                    text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)))).getText();
                } catch (ReaderException e) {
                    // no code in the picture
                }
                ActionUtil.viewQRcode(context, text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private static File getImageDir() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + BuildConfig.APPLICATION_ID + "/cache/images");
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
