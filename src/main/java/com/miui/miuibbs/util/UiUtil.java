/*
 * Static Android UI helpers: per-view cached child lookup, toasts posted to the main thread, form
 * checks that toast on failure, Glide pause and resume, and avatar loading that falls back to a
 * network request. It also builds and shows dialogs on the app's AlertDialog builder, tears down
 * WebViews, styles the status bar by API level, and drives a back-to-top hint that fades out and
 * records in preferences that it has been seen. The class keeps no fields; shared state lives in
 * view tags, UserCache and preferences. getBackTopHintAnimation and getBackTopWebViewCallback are
 * meant to be given the same hint view and key.
 */
package com.miui.miuibbs.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.provider.utility.UserCache;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.CircleTransform;
import com.miui.miuibbs.widget.ScrollableWebView;
import com.miui.miuibbs.widget.Spinner;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UiUtil {
    /**
     * Makes every direct child visible; grandchildren keep their own visibility.
     */
    public static void showChildView(ViewGroup viewGroup) {
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    public static void hideChildView(ViewGroup viewGroup) {
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Caches lookups in a SparseArray stored as the view's tag, so this view's tag must not be
     * used for anything else. If the tag already holds a non-SparseArray, the cast throws and is
     * swallowed, and null comes back. A null result from findViewById is also stored, but get then
     * returns null again, so a missing id is searched on every call.
     */
    public static <T extends View> T findById(View view, int id) {
        T t = null;
        try {
            SparseArray<View> holder = (SparseArray<View>) view.getTag();
            if (holder == null) {
                holder = new SparseArray<View>();
                view.setTag(holder);
            }

            t = (T) holder.get(id);
            if (t == null) {
                t = (T) view.findViewById(id);
                holder.put(id, t);
            }
        } catch (ClassCastException ignore) {
        }
        return t;
    }

    /**
     * Same as findById; the two typed helpers below also delegate to it, so all of them share one
     * tag cache.
     */
    public static <T extends View> T findViewById(View view, int id) {
        return findById(view, id);
    }

    public static TextView findTextViewById(View view, int id) {
        return findById(view, id);
    }

    public static ImageView findImageViewById(View view, int id) {
        return findById(view, id);
    }

    /**
     * A null context silently drops the message instead of failing.
     */
    public static void showToast(final Context context, int msg) {
        if (context != null) {
            showToast(context, context.getString(msg));
        }
    }

    public static void showToast(int msg) {
        showToast(BbsApplication.getContext(), msg);
    }

    public static void showToast(String s) {
        showToast(BbsApplication.getContext(), s);
    }

    /**
     * Uses the application context so the toast holds no Activity, and posts to the main looper so
     * callers may be on any thread. The context itself must not be null.
     */
    public static void showToast(final Context context, final String s) {
        final Context applicationContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passing -1 for both bounds checks only that the text is non-empty.
     */
    public static boolean ensureTextField(TextView field, int msg) {
        return ensureTextField(field, msg, -1, -1);
    }

    /**
     * The field argument is a string resource naming the field in the messages. Bounds count bytes
     * of the trimmed text in the platform default charset, not characters, and -1 disables a
     * bound. Example: "  ab  " trims to "ab", which is 2 bytes, so with min 3 the min_error toast
     * shows and false is returned. Whitespace-only text passes the empty check and then measures 0
     * bytes. A null view returns false with no toast.
     */
    public static boolean ensureTextField(TextView view, int field, int min, int max) {
        boolean result = false;
        if (view != null) {
            Context context = view.getContext();
            String label = context.getString(field);
            if (TextUtils.isEmpty(view.getText())) {
                UiUtil.showToast(context, context.getString(R.string.warning_field_empty, label));
            } else {
                int size = view.getText().toString().trim().getBytes().length;
                if (min != -1 && size < min) {
                    UiUtil.showToast(context, context.getString(R.string.min_error, label));
                } else if (max != -1 && size > max) {
                    UiUtil.showToast(context, context.getString(R.string.max_error, label));
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean ensureSpinner(Context context, Spinner spinner, int selection, int res) {
        boolean result = true;
        int selected = getSpinnerSelection(spinner, selection);
        // Position 0 is treated as no choice, like -1 (nothing selected). With a null spinner, the
        // passed selection is judged instead.
        if (selected == 0 || selected == -1) {
            UiUtil.showToast(context, context.getString(R.string.please_make_choice, context.getString(res)));
            result = false;
        }
        return result;
    }

    public static int getSpinnerSelection(Spinner spinner, int defaultSelection) {
        return spinner != null ? spinner.getSelectedItemPosition() : defaultSelection;
    }

    public static void fullScroll(ListView listView, int focus) {
        // Any focus other than FOCUS_UP or FOCUS_DOWN does nothing.
        if (focus == View.FOCUS_UP) {
            listView.setSelection(0);
        } else if (focus == View.FOCUS_DOWN) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * Glide.with scopes the manager to this context. The isPaused check skips a redundant pause;
     * resumeImageLoad mirrors it.
     */
    public static void pauseImageLoad(Context context) {
        RequestManager manager = Glide.with(context);
        if (!manager.isPaused()) {
            manager.pauseRequests();
        }
    }

    public static void resumeImageLoad(Context context) {
        RequestManager manager = Glide.with(context);
        if (manager.isPaused()) {
            manager.resumeRequests();
        }
    }

    public static void loadUserAvater(ImageView icon, String uid) {
        loadUserAvater(icon, uid, false);
    }

    /**
     * Returns before touching the view if its Activity is unavailable. Otherwise the default
     * avatar is set first, so a reused view never shows the previous user's image while loading. A
     * null uid leaves just the default.
     */
    public static void loadUserAvater(final ImageView avatarView, final String uid, boolean refresh) {
        final Context context = avatarView.getContext();
        if (!Util.isActivityAvailable(CompatUtils.getActivity(avatarView))) {
            return;
        }
        final BbsApplication application = (BbsApplication) context.getApplicationContext();

        avatarView.setImageResource(R.drawable.default_avatar);
        if (uid != null) {
            final User user = UserCache.getInstance().get(uid);
            final RequestManager manager = Glide.with(context);
            final CircleTransform transform = new CircleTransform(context);
            // A cached small avatar is used directly unless refresh is set. refresh forces the
            // network path even when the cache has an entry.
            if (user != null && user.avatar_small != null && !refresh) {
                manager.load(user.avatar_small)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .transform(transform)
                        .dontAnimate()
                        .placeholder(R.drawable.default_avatar)
                        .into(avatarView);
            } else {
                // Asks the avatar API for this uid. No error listener is given, so on failure the
                // default image stays.
                String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER_AVATAR),
                        UriUtil.queryBuilder().put("uid", uid).build()).toString();
                application.getQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                User user = new User(uid, jsonObject.getString("avatar"));
                                // The fetched avatar is cached before display, so later calls for
                                // this uid skip the request.
                                UserCache.getInstance().put(uid, user);
                                // The view may have been rebound to another user while the request
                                // ran. The image is applied only when the avatar_image_id tag is
                                // unset or still equals this uid.
                                if (avatarView.getTag(R.id.avatar_image_id) == null || avatarView.getTag(R.id.avatar_image_id).equals(user.uid)) {
                                    manager.load(user.avatar_small)
                                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .transform(transform)
                                            .dontAnimate()
                                            .placeholder(R.drawable.default_avatar)
                                            .into(avatarView);
                                }
                            } catch (JSONException e) {
                                // A reply without an "avatar" string is only logged, and the
                                // default image stays.
                                e.printStackTrace();
                            }
                        }
                    }
                }, null));
            }
        }
    }

    public static void cancelImageLoad(ImageView view) {
        Glide.clear(view);
    }

    @NonNull
    public static AlertDialog showMessageDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        // The overload chain resolves string resources and fills in defaults: OK for the positive
        // button, and Cancel that just dismisses for the negative one. Every variant shows the
        // dialog before returning it.
        return showMessageDialog(context, context.getString(title), context.getString(message), listener);
    }

    @NonNull
    public static AlertDialog showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, title, message, android.R.string.ok, listener);
    }

    @NonNull
    public static AlertDialog showMessageDialog(Context context, String title, String message, int positive, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, title, message, positive, listener, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
    }

    @NonNull
    public static AlertDialog showMessageDialog(Context context, String title, String message, int positive,
            DialogInterface.OnClickListener positiveListener, int negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = new com.miui.miuibbs.widget.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .create();
        dialog.show();
        return dialog;
    }

    @NonNull
    public static AlertDialog showEditTextDialog(Context context, int title, String text, DialogInterface.OnClickListener listener) {
        // The layout must contain an EditText with id android.R.id.input, or the setText call
        // below fails.
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        EditText editText = (EditText) mDialogView.findViewById(android.R.id.input);
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the prefilled text.
            editText.setSelection(text.length());
        }
        AlertDialog dialog = new com.miui.miuibbs.widget.AlertDialog.Builder(context)
                .setTitle(title)
                .setView(mDialogView)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    static AlertDialog showCustomDialog(Context context, View view) {
        // Title 0 means no title is set.
        return showCustomDialog(context, 0, view);
    }

    @NonNull
    static AlertDialog showCustomDialog(Context context, int title, View view) {
        AlertDialog.Builder builder = new com.miui.miuibbs.widget.AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder
                .setView(view)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showUpdateDialog(Context context) {
        AlertDialog dialog = new com.miui.miuibbs.widget.AlertDialog.Builder(context)
                .setTitle(R.string.title_dialog_update)
                .setMessage(R.string.message_dialog_update)
                .setPositiveButton(R.string.positive_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This button starts the update agent and does not dismiss the dialog
                        // itself; only the negative button does.
                        XiaomiUpdateAgent.arrange();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public static void terminateWebView(WebView webview) {
        if (webview != null) {
            ViewParent parentView = webview.getParent();
            // Teardown happens only while the WebView is attached to a ViewGroup; a detached one
            // is left untouched.
            if (parentView != null && parentView instanceof ViewGroup) {
                // Loading a blank page stops the current content before history and the in-memory
                // cache (false keeps disk files) are cleared. The view is removed from its parent
                // before destroy, because a WebView should not be destroyed while still in the
                // hierarchy.
                webview.loadUrl("about:blank");
                webview.clearHistory();
                webview.clearCache(false);
                ((ViewGroup) parentView).removeView(webview);
                webview.destroy();
            }
        }
    }

    /**
     * Light mode draws the status bar's icons and text dark, for a light background behind it.
     */
    public static void setMiuiStatusBarLightMode(android.view.Window window, boolean lightMode) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions return unchanged.
        // The read-modify-write keeps the other visibility flags.
        if (window == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void setStatusBarBackground(Context context, int color) {
        // The context must be an Activity or this cast throws. color is a color resource id, not
        // an ARGB value.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor has effect only while the window draws system bar backgrounds,
            // hence the flag first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            // On API 19 and 20, which lack setStatusBarColor, a colored view of status bar height
            // is added to the content view. Each call adds another such view. Below 19 nothing
            // happens.
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(activity.getResources().getColor(color));
            contentView.addView(statusBarView, lp);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's own dimen by name and returns 0 when it is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Animation getBackTopHintAnimation(final Context context, final View hint, final String key) {
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.toast_fade_out);
        // The fade waits 1000 ms before starting, so the hint stays fully shown for a second.
        animation.setStartOffset(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade ends, the hint hides and the key is set true. The scroll callback
                // then stops showing the hint for good.
                hint.setVisibility(View.GONE);
                PreferencesUtil.putBoolean(context, key, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public static ScrollableWebView.OnScrollChangedCallback getBackTopWebViewCallback(final Context context, final View hint,
                                                                                      final Animation animation, final String key) {
        ScrollableWebView.OnScrollChangedCallback callback = new ScrollableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Once the key is true, scrolling never shows the hint again.
                if (PreferencesUtil.getBoolean(context, key, false)) return;
                // t is the vertical offset, so a smaller value means the page moved toward the
                // top. For example, oldt 500 and t 480 shows the hint. Each upward scroll event
                // restarts the shared animation and its one-second offset.
                if (t < oldt) { // scroll up
                    hint.setVisibility(View.VISIBLE);
                    hint.startAnimation(animation);
                }
            }
        };
        return callback;
    }
}
