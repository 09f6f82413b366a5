/*
 * Sets up process-wide services at app start: crash reporting, usage statistics, the API layer, a
 * Volley request queue with an image loader, push, fonts and the update method. It also sets up
 * the shop SDK, whose account hooks delegate to BbsAccountManager. It exposes itself through a
 * static getter for code without a context. After the SDKs it deletes a cached forum list whenever
 * the version name changes. It then registers lifecycle callbacks that count started activities to
 * detect a return from background, marking the resumed activity's intent with where a pop-up ad
 * should show.
 */
package com.miui.miuibbs;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.SimpleLifeCycleAdapter;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.DeviceManager;
import com.miui.miuibbs.utility.PushManager;
import com.miui.miuibbs.utility.Util;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.market.sdk.Constants;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mishopsdk.account.shop.AppAccountManager;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class BbsApplication extends Application {
    /**
     * Assigned as the first step of onCreate; getContext returns null before that.
     */
    private static BbsApplication sContext;
    /**
     * Created in onCreate, so getQueue and getImageLoader need onCreate to have run.
     */
    private RequestQueue mQueue;

    /**
     * The running application, set at the start of onCreate.
     */
    public static BbsApplication getContext() {
        return sContext;
    }

    public RequestQueue getQueue() {
        return mQueue;
    }

    private ImageLoader mImageLoader;

    /**
     * One Volley image loader on the app's queue, keeping the last pictures in memory.
     */
    public ImageLoader getImageLoader() {
        // Built on the first call and reused afterwards. LruCache counts entries because sizeOf is
        // not overridden, so it holds at most 32 bitmaps and drops the least recently used URL
        // when a 33rd arrives.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(32);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    private boolean mIsBbsActivityExist;

    /**
     * Whether a main screen is alive; set by business.maintab.BbsActivity.
     */
    public void setBbsActivityExist(boolean exist) {
        mIsBbsActivityExist = exist;
    }

    public boolean isBbsActivityExist() {
        return mIsBbsActivityExist;
    }

    public static boolean isMiuiSystem() {
        return com.miui.miuibbs.util.Build.IS_MIUI;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes in them can load when
        // initialization starts.
        MultiDex.install(base);
    }

    public void initServices(){
        // Crash reporting starts only when Util.needCtaPrompt returns false. The same check sets
        // the shop SDK's data-collection switch below.
        if (!Util.needCtaPrompt(this)) {
            CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_ID, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that BbsAccountManager.getInstance() without arguments,
        // which reads getContext, works during the rest of startup.
        sContext = this;

        // 崩溃上报初始化
        initServices();
        // 初始化统计信息
        MiStatInterface.initialize(getApplicationContext(),
                BuildConfig.XIAOMI_APPID, BuildConfig.XIAOMI_APPKEY, BuildConfig.CHANNEL);
        MiStatInterface.setUploadPolicy(3, 0L);
        MiStatInterface.enableLog();
        MiStatInterface.enableExceptionCatcher(true);
        URLStatsRecorder.enableAutoRecord();

        //初始化网络
        ApiManager.getInstance().init(this);

        mQueue = Volley.newRequestQueue(getApplicationContext());

        PushManager.getInstance(this).ensureInit();

        // Only the log call with a throwable writes anything, at error level under mTag; plain
        // messages are dropped.
        Logger.setLogger(this, new LoggerInterface() {
            private String mTag = "miuibbs:PushService";

            @Override
            public void setTag(String tag) {
                mTag = tag;
            }

            @Override
            public void log(String content, Throwable t) {
                Log.e(mTag, content, t);
            }

            @Override
            public void log(String content) {

            }
        });

        //本地字体设置
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Miui-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        //自动升级设置，平板上使用下载管理器
        XiaomiUpdateAgent.setUpdateMethod(DeviceManager.isTablet()
                ? Constants.UpdateMethod.DOWNLOAD_MANAGER
                : Constants.UpdateMethod.MARKET);
        //商城sdk初始化，敏感数据采集开关配置
        ShopApp.getInstance().onInit(this, !Util.needCtaPrompt(this),
                new AppAccountManager(this) {
                    @Override
                    public boolean hostAccountHasLogin() {
                        // Both hooks go through BbsAccountManager, so the shop sees the same
                        // sign-in state as the forum.
                        return BbsAccountManager.getInstance(BbsApplication.this).isLogin();
                    }

                    @Override
                    public void gotoLocalLoginUI(final Activity activity, AccountManagerCallback<Bundle> localAccountOnPwdLoginResult) {
                        BbsAccountManager.getInstance(BbsApplication.this).ensureAccount(activity,
                                new BbsAccountManager.SimpleAccountCallback(activity) {
                                    @Override
                                    public void onAccountState(String status) {
                                        if (Util.isActivityAvailable(activity)) {
                                            // The login screen opens only for a state other than
                                            // log-in, that is, an account without a linked forum
                                            // account. Nothing opens if the activity is no longer
                                            // usable, and errors go to SimpleAccountCallback's
                                            // toast or dialog.
                                            if (!status.equals(BbsAccountManager.STATUS_LOG_IN)) {
                                                activity.startActivity(new Intent(activity,
                                                        LoginActivity.class));
                                            }
                                        }
                                    }
                                });
                    }
                });


        String currentVersion = BuildConfig.VERSION_NAME;
        String installedVersion = PreferencesUtil.getInfoString(this, "installed_version");
        // With no stored version the comparison also fails, so the first launch clears the cache
        // as well.
        if (!currentVersion.equals(installedVersion)) {
            File cache = new File(getCacheDir(), "forums_v2");
            if (cache.exists()) {
                cache.delete();
            }
            PreferencesUtil.putInfoString(this, "installed_version", currentVersion);
        }

        registerActivityLifecycleCallbacks(new SimpleLifeCycleAdapter() {
            // Started minus stopped activities; a value of 0 at a start means the app is coming to
            // the foreground.
            int count = 0;
            boolean switchFromBackground = false;
            private PowerManager pwm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                // A stop while the screen is off clears AdManager's pop-ad flag, which
                // onActivityResumed checks together with switchFromBackground.
                if (!pwm.isScreenOn()) {
                    AdManager.getInstance(BbsApplication.this).setShowPopAdvNextTime(false);
                }
                count--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                // Example: with every activity stopped, count is 0, and starting any activity but
                // WelcomeActivity sets switchFromBackground. A launch through WelcomeActivity does
                // not set it.
                if (count == 0 && !activity.getClass().getName().equals(WelcomeActivity.class.getName())) {
                    switchFromBackground = true;
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Bundle bundle = activity.getIntent().getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                boolean isForceShowAdv = bundle.getBoolean("force_show_adv");
                // An ad is due after a return from background with the AdManager flag set, or when
                // the intent carries force_show_adv. The first activity recorded in
                // show_ad_activity is kept. force_show_adv is written back as false on the intent,
                // so a later resume of the same intent does not force it again.
                if ((switchFromBackground && AdManager.getInstance(BbsApplication.this).isShowPopAdvNextTime()) || isForceShowAdv) {
                    String activityName = bundle.getString("show_ad_activity");
                    if (activityName == null) {
                        bundle.putString("show_ad_activity", activity.getClass().getName());
                        activity.getIntent().putExtras(bundle);
                    }
                    bundle.putBoolean("force_show_adv", false);
                    activity.getIntent().putExtra("force_show_adv", false);
                } else {
                    // Otherwise show_ad_activity is set to null on the intent, clearing any
                    // earlier mark.
                    bundle.putString("show_ad_activity", null);
                    activity.getIntent().putExtras(bundle);
                }
                // Cleared on every resume, so only the first resume after coming back can trigger
                // the ad.
                switchFromBackground = false;
                super.onActivityResumed(activity);
            }
        });
    }
}
