/*
 * Builds the header at the top of the my-space screen and refreshes it from a MySpaceResult.
 * updateView picks a logged-in or logged-out path; both paths reset the profile, the four
 * interaction counts, the function area and the banner, then show the top divider only if the
 * banner or the function area is still visible. Whether the banner shows depends on its image and
 * on a per-user close time read from the default preferences under KEY_DELETE_TIME plus the uid.
 * startDeleteBannerAnimation collapses the banner frame and then restores its layout height. The
 * constructor's Context must be an Activity, because init casts it.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.maintab.HorizontalColumnView;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;

/**
 * 我的空间Fragment上的HeaderView
 */
public class MySpaceEntryHeaderView extends RelativeLayout {

    /**
     * Turns a millisecond difference into whole minutes for the 30-minute banner check.
     */
    private static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
    /**
     * Prefix of the preferences key that holds a user's last banner close time. This view only
     * reads the key, in isLessThan30minute.
     */
    protected static final String KEY_DELETE_TIME = "banner_close_time";
    /**
     * Set by the cast in init, and used as the Glide request owner and the preferences context.
     */
    private Activity mActivity;

    private MySpaceAvatarImageView ivAvatar;
    private TextView tvName;
    private TextView tvHonor;
    private TextView tvVIPLevel;
    private TextView tvSetting;
    private View topDivider;
    private ImageView ivBanner;
    private ImageView ivDeleteBanner;
    private FrameLayout flBanner;
    private LinearLayout llFollow;
    private LinearLayout llFans;
    private LinearLayout llTopic;
    private LinearLayout llTreasure;
    private TextView tvFollowCount;
    private TextView tvFansCount;
    private TextView tvTopicCount;
    private TextView tvTreasureCount;
    private HorizontalColumnView functionHorizontalColumnView;

    public MySpaceEntryHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MySpaceEntryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MySpaceEntryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The cast throws ClassCastException for a non-Activity context. Inflating with attachToRoot
     * true makes the layout's views children of this view, so the findViewById calls below can
     * find them.
     */
    private void init(Context context) {
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.fragment_my_space_entry_header, this, true);
        ivAvatar = (MySpaceAvatarImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvHonor = (TextView) findViewById(R.id.tvHonor);
        tvVIPLevel = (TextView) findViewById(R.id.tvVIPLevel);
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        topDivider = findViewById(R.id.topDivider);
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        ivDeleteBanner = (ImageView) findViewById(R.id.ivDeleteBanner);
        flBanner = (FrameLayout) findViewById(R.id.flBanner);
        llFollow = (LinearLayout) findViewById(R.id.llFollow);
        llFans = (LinearLayout) findViewById(R.id.llFans);
        llTopic = (LinearLayout) findViewById(R.id.llTopic);
        llTreasure = (LinearLayout) findViewById(R.id.llTreasure);
        tvFollowCount = (TextView) findViewById(R.id.tvFollowCount);
        tvFansCount = (TextView) findViewById(R.id.tvFansCount);
        tvTopicCount = (TextView) findViewById(R.id.tvTopicCount);
        tvTreasureCount = (TextView) findViewById(R.id.tvTreasureCount);
        functionHorizontalColumnView = (HorizontalColumnView) findViewById(R.id.functionArea);
        // Shows the cached account username at once, before any network result arrives.
        setName();
    }

    /**
     * Changes the name only when a MyInfo exists with a non-empty username; otherwise the layout's
     * default text stays.
     */
    private void setName() {
        MyInfo tMyInfo = BbsAccountManager.getInstance().getMyInfo();
        if (tMyInfo != null && StringUtils.notEmpty(tMyInfo.getUsername())) {
            tvName.setText(tMyInfo.getUsername());
        }
    }

    /**
     * One listener is shared by eleven views, so it must tell them apart by view id. The function
     * area is not wired here; it gets its own listener through setFunctionAreaItemClickListener.
     */
    public void setClickListener(OnClickListener l) {
        tvName.setOnClickListener(l);
        ivAvatar.setOnClickListener(l);
        tvHonor.setOnClickListener(l);
        tvVIPLevel.setOnClickListener(l);
        tvSetting.setOnClickListener(l);
        ivDeleteBanner.setOnClickListener(l);
        ivBanner.setOnClickListener(l);
        llTreasure.setOnClickListener(l);
        llTopic.setOnClickListener(l);
        llFans.setOnClickListener(l);
        llFollow.setOnClickListener(l);
    }

    public void updateView(MySpaceResult newResult, boolean newLoginStatus) {
        // The logged-in display needs both a true flag and a non-null result; a null result while
        // logged in falls through to the logged-out display, with the default avatar and the login
        // prompt.
        if (newLoginStatus && newResult != null) {
            updateViewIfHasLogin(newResult);
        } else {
            updateViewIfNoLogin(newResult);
        }
    }

    /**
     * newResult and its tabPart may each be null; either one being null hides the banner and
     * clears the function area.
     */
    private void updateViewIfNoLogin(MySpaceResult newResult) {

        ivAvatar.setImageResource(R.drawable.my_space_default_avatar);
        ivAvatar.setSex(0);
        tvHonor.setVisibility(GONE);
        tvVIPLevel.setVisibility(GONE);
        tvName.setText(R.string.please_login_in_or_register);
        // A null result sets all four counts to "0".
        updateInteractionArea(null);
        if (newResult != null && newResult.tabPart != null) {
            updateBanner(newResult.tabPart.banner);
            updateFunctionArea(newResult.tabPart);
        } else {
            updateBanner(null);
            updateFunctionArea(null);
        }
        // Must run after updateBanner and updateFunctionArea, because it reads the visibility
        // those calls just set.
        topDivider.setVisibility(flBanner.getVisibility() != GONE || functionHorizontalColumnView.getVisibility() != GONE ? VISIBLE : GONE);
    }

    private void updateViewIfHasLogin(MySpaceResult newResult) {

        // The avatar loader gets the activity along with the avatar value from the result.
        ivAvatar.loadBitmap(mActivity, newResult.avatar);
        ivAvatar.setSex(newResult.gender);
        tvName.setText(newResult.name);
        tvHonor.setVisibility(VISIBLE);
        tvVIPLevel.setVisibility(VISIBLE);
        tvVIPLevel.setText(newResult.level);
        updateInteractionArea(newResult);
        // The order differs from the logged-out path, but both calls finish before the divider
        // check below.
        if (newResult.tabPart != null) {
            updateFunctionArea(newResult.tabPart);
            updateBanner(newResult.tabPart.banner);
        } else {
            updateFunctionArea(null);
            updateBanner(null);
        }
        topDivider.setVisibility(flBanner.getVisibility() != GONE || functionHorizontalColumnView.getVisibility() != GONE ? VISIBLE : GONE);
    }

    /**
     * Each of the four counts becomes "0" when the result is null. Otherwise it shows the result's
     * field as a decimal string.
     */
    private void updateInteractionArea(MySpaceResult newResult) {
        boolean isNullResult = newResult == null;
        tvFollowCount.setText(String.valueOf(isNullResult ? 0 : newResult.followCount));
        tvFansCount.setText(String.valueOf(isNullResult ? 0 : newResult.fansCount));
        tvTopicCount.setText(String.valueOf(isNullResult ? 0 : newResult.threads));
        tvTreasureCount.setText(String.valueOf(!isNullResult ? newResult.rich : 0));
    }

    private void updateFunctionArea(IndexTab newDatas) {
        // A null tab is passed through unchanged, together with the fragment's TAG.
        functionHorizontalColumnView.setDataList(newDatas, MySpaceEntryFragment.TAG);
    }

    public boolean isFunctionAreaHasRedDot() {
        return functionHorizontalColumnView.isRedDotVisible();
    }

    public void setFunctionAreaItemClickListener(HorizontalColumnView.OnClickHorizontalColumnItemListener onClickHorizontalColumnItemListener) {
        functionHorizontalColumnView.setOnClickHorizontalColumnItemListener(onClickHorizontalColumnItemListener);
    }

    /**
     * 开始删除banner后的动画
     */
    void startDeleteBannerAnimation() {
        // The frame is hidden first so the image is not drawn while it shrinks. The height
        // animates from the measured height down to 0 over 200 ms. The height from the layout
        // params is saved so it can be put back at the end. That saved value may differ from the
        // measured pixel height, for example when it is a wrap-content constant.
        flBanner.setVisibility(INVISIBLE);
        int tBannerHeight = flBanner.getHeight();
        final int tOriginalHeight = flBanner.getLayoutParams().height;
        ValueAnimator tValueAnimator = ValueAnimator.ofInt(tBannerHeight, 0);

        tValueAnimator.setDuration(200);
        tValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // The cast assumes the banner frame's parent is a LinearLayout. Setting the params
                // again on each frame triggers a new layout at the new height.
                LinearLayout.LayoutParams tLp = (LinearLayout.LayoutParams) flBanner.getLayoutParams();
                tLp.height = currentValue;
                flBanner.setLayoutParams(tLp);
            }
        });

        tValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The frame becomes GONE before its original height is restored, so the restored
                // height takes no space until a later updateBanner shows the frame again.
                flBanner.setVisibility(GONE);
                LinearLayout.LayoutParams tLp = (LinearLayout.LayoutParams) flBanner.getLayoutParams();
                tLp.height = tOriginalHeight;
                flBanner.setLayoutParams(tLp);
                super.onAnimationEnd(animation);
            }
        });

        tValueAnimator.start();
    }

    /**
     * 先判断是否有banner图片，再判断当前用户是否在关闭banner后30分钟内，有图片且不在30分钟内则展示banner
     */
    public void updateBanner(MySpaceResult.HomeBanner newBanner) {
        // The banner shows only when it exists, its image is non-empty and the user did not close
        // it within the last 30 minutes. Otherwise the frame is GONE.
        if (newBanner != null && !StringUtils.isEmpty(newBanner.image) && !isLessThan30minute()) {

            // The image loads asynchronously. When it is ready, the callback sets the drawable and
            // a bordered background, or hides the frame if the resource is null.
            Glide.with(mActivity)
                    .load(newBanner.image)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource == null) {
                                flBanner.setVisibility(GONE);
                            } else {
                                ivBanner.setImageDrawable(resource);
                                ivBanner.setBackground(getResources().getDrawable(R.drawable.gray_border_image_view_bg));
                            }
                        }
                    });

            // The frame becomes visible right away, before the image arrives, so the banner slot
            // is laid out while loading.
            flBanner.setVisibility(VISIBLE);
        } else {
            flBanner.setVisibility(GONE);
        }
    }

    /**
     * 判断本地缓存中是否存有当前用户上次关闭banner的时间，而且距当前时间是否在30分钟内
     */
    private boolean isLessThan30minute() {
        // The key is per user. With no account info it carries no user id.
        MyInfo tInfo = BbsAccountManager.getInstance().getMyInfo();
        String tUid = "";
        if (tInfo != null) {
            tUid = tInfo.getUid();
        }
        String key = KEY_DELETE_TIME + tUid; //key值为“banner_close_time + 用户id”

        // A default of -1 means no stored close time, which makes the method return false.
        long closeTime = PreferencesUtil.getDefaultPreferences(mActivity).getLong(key, -1);
        // Integer division truncates the minutes. A gap of 1,799,999 ms gives 29 minutes and
        // returns true, so the banner stays hidden. A gap of 1,800,000 ms gives 30 minutes and
        // returns false.
        return closeTime >= 0 && (System.currentTimeMillis() - closeTime) / MILLISECONDS_PER_MINUTE < 30;
    }

}
