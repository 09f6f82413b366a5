/*
 * Shares a title, URL and optional image to Weibo and closes when the result comes back. Work
 * happens only for the "share" action. onCreate builds a WeiboMultiMessage whose text is the title
 * followed directly by the URL, loads the image with Glide when one is given, and then calls
 * sendRequest. The Weibo SDK's reply arrives through onNewIntent, which passes it to
 * handleWeiboResponse and so to onResponse. onResponse shows a toast, records successful shares
 * and finishes the activity.
 */
package com.miui.miuibbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ShareEntry;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class ShareWeiboActivity extends Activity implements IWeiboHandler.Response {
    public static final String TAG = "ShareWeiboActivity";

    public static final String ACTION_SHARE = "share";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IMAGE = "image";

    /**
     * Created only in the "share" branch of onCreate; onNewIntent and sendRequest both use it.
     */
    private IWeiboShareAPI mApi;

    private WeiboMultiMessage mMessage;

    /**
     * Kept after onCreate so a successful response can record which URL was shared.
     */
    private String mUrl;

    public String getTag() {
        return TAG;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();

        if (ACTION_SHARE.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            mUrl = intent.getStringExtra(EXTRA_URL);
            String image = intent.getStringExtra(EXTRA_IMAGE);

            mApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            mApi.registerApp();

            mMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            // No separator is added: title "Hello" with URL "abc" gives "Helloabc".
            textObject.text = title + mUrl;
            mMessage.textObject = textObject;

            // With an image, sendRequest runs from onResourceReady once the bitmap has loaded, or
            // from onLoadFailed without the image if the load fails.
            if (!TextUtils.isEmpty(image)) {
                // Loaded as a raw bitmap into a SimpleTarget, without animation, so it can be
                // attached to the message instead of shown in a view.
                Glide.with(this).load(image).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        ImageObject imageObject = new ImageObject();
                        imageObject.setImageObject(resource);
                        mMessage.imageObject = imageObject;
                        sendRequest();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        sendRequest();
                    }
                });
            } else {
                sendRequest();
            }
        }
    }

    private void sendRequest() {
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as the request's transaction
        // value.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = mMessage;
        mApi.sendRequest(this, request);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Other error codes show no toast, but every response still finishes the activity.
        switch (baseResp.errCode) {
            // success
            case 0:
                UiUtil.showToast(this, R.string.share_success);
                ShareEntry.recordShare(this, mUrl, "1");
                break;
            // cancelled by the user
            case 1:
                UiUtil.showToast(this, R.string.share_cancel);
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0, which is Activity.RESULT_CANCELED, closes this activity; other codes
        // leave it open.
        switch (resultCode) {
            case 0:
                finish();
                break;
        }
    }
}
