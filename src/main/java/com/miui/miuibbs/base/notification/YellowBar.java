/*
 * A notification strip that hosts several strategies and draws only the one with the highest
 * priority, where a lower NotificationType ordinal ranks higher. initYellowBarTypes builds one
 * strategy per requested type plus a default. Strategies call show and hide on the bar, which
 * keeps the requested ones in a sorted active list and lets the head of that list draw. Taps on
 * the title and right icon go to the current head. Detaching the view calls onDestroy on every
 * strategy so their message listeners are dropped.
 */
package com.miui.miuibbs.base.notification;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 黄色提示通知条
 * 通知栏为策略模式, 策略可以扩展至网络提醒,帖子发布中等提示条
 */
public class YellowBar extends LinearLayout {
    /**
     * UI View
     */
    private TextView tvTitle;
    private ImageView ivRightIcon;
    private FrameLayout flFloatingHintParent;
    private LinearLayout llBar;
    /**
     * 记录当前正在显示的类型
     */
    private NotificationType mActiveType;
    /**
     * 记录当前正在显示的类型for update
     */
    private YellowBarStrategy mActiveStrategyType;
    /**
     * 当无notification时,显示的默认策略,也是权限最低的策略
     */
    private YellowBarStrategy mDefaultStrategy;

    /**
     * 所有状态的类型列表,可以通过initYellowBarTypes初始化设定
     */
    private List<NotificationType> mTypeList;
    /**
     * 初始化每个状态相对应的策略列表
     */
    private List<YellowBarStrategy> mStrategyList;

    /**
     * 记录欲在显示中的notification type 的列表
     * 若没有则显示mDefaultStrategy
     */
    private List<YellowBarStrategy> mActiveList;

    /**
     * 通知栏隐藏时的gone动画
     */
    private Animation mAnimation;
    /**
     * 调用隐藏Animation时正在显示的strategy
     */
    private YellowBarStrategy mAnimationStrategy;

    public YellowBar(Context context) {
        super(context);
        initView();
    }

    public YellowBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YellowBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public YellowBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 初始化各项变量
     */
    private void initView() {
        // The bar starts on a default strategy so the click listeners have a target before
        // initYellowBarTypes runs.
        mDefaultStrategy = new DefaultStrategy(this);
        mActiveStrategyType = mDefaultStrategy;
        mActiveType = NotificationType.DEFAULT;
        mStrategyList = new ArrayList<>(4);


        // With attachToRoot true, inflate returns the root, so llBar is this YellowBar itself.
        llBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.yellow_bar, this, true);
        tvTitle = (TextView) findViewById(R.id.tvFloatingHintText);
        ivRightIcon = (ImageView) findViewById(R.id.ivFloatingHintButton);


        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveStrategyType.onTitleClick(v);
            }
        });
        ivRightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveStrategyType.onRightIconClick(v);
            }
        });
        // Hidden until some strategy calls setVisibility(VISIBLE) in its show.
        setVisibility(GONE);
    }

    /**
     * 必须先调用该方法对边栏进行初始化,传入所有可能在使用的通知栏状态
     * 注意:
     * mDefaultStrategy 会作为最后一项加上
     * @param notificationType 所需用的通知栏状态
     */
    public void initYellowBarTypes(NotificationType[] notificationType) {
        // show relies on mActiveList, which is created only here, so this method must run first.
        mTypeList = new ArrayList<>(Arrays.asList(notificationType));
        for (NotificationType type : mTypeList) {
            // Each type gets a new strategy, and several constructors register listeners or post a
            // first show at this point; a null or DEFAULT type maps to the default strategy
            // created in initView.
            mStrategyList.add(getStrategyByType(type));
        }

        // A new default replaces the one from initView, sits in the active list from the start,
        // and sorts last because DEFAULT has the largest ordinal.
        mDefaultStrategy = new DefaultStrategy(this);
        mActiveList = new LinkedList<>();
        mActiveList.add(mDefaultStrategy);
        mStrategyList.add(mDefaultStrategy);
    }

    /**
     * 显示通知栏
     *
     * @param targetStrategy 每个状态的对应显示button文案以及点击事件, update等
     * @param upToDown       是否动画
     */
    public void show(YellowBarStrategy targetStrategy, boolean upToDown) {
        // A strategy not created by initYellowBarTypes is ignored.
        if (!mStrategyList.contains(targetStrategy)) {//若所传入Strategy类型没有事先对边栏进行初始化,则不进行显示
            return;
        }

        if (!mActiveList.contains(targetStrategy)) {//被显示的strategy没有被加入mActiveList,进行添加
            mActiveList.add(targetStrategy);
            sortStrategyByNotificationType();
        }
        mActiveStrategyType = getHighestLevelStrategy();
        // The head's ordinal is never larger than the target's, so this holds only when the
        // target's type is the head's type. Example: NETWORK (0) at the head and FAKE_STATUS (1)
        // as target gives 0 >= 1, which is false, so the fake status stays queued and is drawn
        // only after the network strategy is hidden.
        if (mActiveStrategyType.getNotificationType().ordinal() >= targetStrategy.getNotificationType().ordinal()) {
            //目标策略等级不低于当前最高等级时才进行显示
            mActiveStrategyType.show(upToDown);
        }
    }

    /**
     * 隐藏通知栏
     *
     * @param targetStrategy 隐藏指定strategy类型
     * @param upToDown       是否动画
     */
    public void hide(YellowBarStrategy targetStrategy, boolean upToDown) {
        hide(targetStrategy, upToDown, 0);
    }

    public void hide(YellowBarStrategy targetStrategy, boolean upToDown, long delayTime) {
        // Either way, the strategy is hidden only if it is the head at the moment the hide
        // actually happens.
        if (upToDown) {//动画隐藏
            hideWithAnimation(targetStrategy, delayTime);
        } else {
            hideNoAnimation(targetStrategy);
        }
    }

    private void hideNoAnimation(YellowBarStrategy targetStrategy) {
        // Hiding a queued strategy that is not on display does nothing here, so it stays in
        // mActiveList.
        if (targetStrategy == mActiveStrategyType) {
            // The strategy resets itself before removal, then the new head draws; when only the
            // default is left, its show sets the bar GONE.
            mActiveStrategyType.hide();
            mActiveList.remove(mActiveStrategyType);
            mActiveStrategyType = getHighestLevelStrategy();
            mActiveStrategyType.show(false);
        }
    }

    private void hideWithAnimation(final YellowBarStrategy strategy, long delayTime) {
        mAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The fade lasts 1000 ms after the delay, so FakeProgressStrategy's success bar, hidden
        // with a 4000 ms delay, is removed about 5 seconds after it appears.
        mAnimation.setDuration(1000);
        // The strategy to hide is recorded. If it is not the active one when the delay ends, the
        // fade and the hide are both skipped.
        mAnimationStrategy = strategy;
        // The runnable reads mAnimation and mAnimationStrategy when it fires, so a later call
        // before then replaces both for this runnable too, while onAnimationEnd still hides the
        // strategy captured by this call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAnimation != null && checkEqualsActiveStrategy(mAnimationStrategy)) {
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideNoAnimation(strategy);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    startAnimation(mAnimation);
                }
            }
        }, delayTime);
    }

    /**
     * 通过当前带显示的通知栏策略列表找出最上级的策略
     *
     * @return 当mActiveList为空或者长度为0,返回默认策略,
     * 否则返回mActiveList中的第一项
     */
    private YellowBarStrategy getHighestLevelStrategy() {
        return (mActiveList == null || mActiveList.size() == 0) ? mDefaultStrategy : mActiveList.get(0);
    }

    /**
     * 通过notification中的枚举顺序来确定等级
     * 顺序越小,等级越高
     *
     * @return 排序后的mActiveList, mActiveList为null时返回null
     */
    private List<YellowBarStrategy> sortStrategyByNotificationType() {
        if (mActiveList == null) return null;
        Collections.sort(mActiveList, new Comparator<YellowBarStrategy>() {
            @Override
            public int compare(YellowBarStrategy lhs, YellowBarStrategy rhs) {
                int lhsLevel = lhs.getNotificationType().ordinal();
                int rhsLevel = rhs.getNotificationType().ordinal();
                // Sorts by ascending ordinal; Collections.sort is stable, so strategies of the
                // same type keep their insertion order.
                return (lhsLevel == rhsLevel) ? 0 : (lhsLevel > rhsLevel ? 1 : -1);
            }
        });
        return mActiveList;
    }


    private YellowBarStrategy getStrategyByType(NotificationType type) {
        if (type == null) return mDefaultStrategy;
        switch (type) {
            case NETWORK:
                return new NetworkStrategy(this);
            case FAKE_STATUS:
                return new FakeProgressStrategy(this);
            case VIEW_HISTORY_RECORD:
                return new ViewHistoryRecordStrategy(this);
            default:
                return mDefaultStrategy;
        }
    }

    public boolean checkEqualsActiveStrategy(YellowBarStrategy targetStrategy) {
        return targetStrategy == mActiveStrategyType;
    }

    /**
     * Takes any drawable or color resource id and applies it as the background.
     */
    public void setBackGroundColor(final @DrawableRes int groundColorRes) {
        setBackgroundResource(groundColorRes);
    }

    public void setTitle(String title) {
        // Text that StringUtils.isEmpty rejects is replaced by an empty title.
        tvTitle.setText(StringUtils.isEmpty(title) ? "" : title);
    }

    public void setTitle(@StringRes int title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(final @ColorRes int colorRes) {
        tvTitle.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setTitleTextSize(@DimenRes int sizeRes) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeRes));
    }

    public void setRightIcon(@DrawableRes int iconRes) {
        // Zero, which the sending state passes, hides the icon instead of loading a resource.
        if (iconRes > 0) {
            ivRightIcon.setImageResource(iconRes);
            ivRightIcon.setVisibility(VISIBLE);
        } else {
            ivRightIcon.setVisibility(GONE);
        }
    }

    /**
     * Does nothing while the bar is GONE; otherwise it refreshes connectivity and, when online
     * with the network strategy on display, removes that strategy without fading.
     */
    public void update() {
        if (getVisibility() == GONE) {
            return;
        }
        NetWorkStatusManager.getInstance().updateIsNetworkConnected();
        if (!NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            //当显示网络条and现在网络已连接,隐藏网络条
            if (mActiveStrategyType instanceof NetworkStrategy) {
                hide(mActiveStrategyType, false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are dropped before the view detaches, so the message manager stops calling
        // into strategies bound to this view.
        unRegisterListener();
        super.onDetachedFromWindow();
    }

    private void unRegisterListener() {
        // mStrategyList is created in initView, which every constructor calls, so it is not null
        // here; it is empty if initYellowBarTypes never ran.
        if (mStrategyList != null && mStrategyList.size() > 0) {
            for (YellowBarStrategy strategy : mStrategyList) {
                strategy.onDestroy();
            }
        }
    }
}
