/*
 * Shows two recommended circles as follow cards under a title, with a refresh button that rotates
 * through the fetched list. bindView needs inflation to have finished, since onFinishInflate
 * creates the presenter; it then gets the cookie and fetches. updateRecommendView stores the full
 * list and picks two unfollowed circles not shown since mUniqueFilter was last cleared. Clicking
 * follow updates the card, logs in if needed, then posts through the presenter; success returns as
 * a "follow_circle_success" event that updates the cards and stored list, while failure restores
 * the card.
 */
package com.miui.miuibbs.business.circlerecommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.circle.circlelist.CircleCommonFollowView;
import com.miui.miuibbs.business.circle.circlelist.RecommendInfo;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircleRecommendView extends RelativeLayout implements CircleRecommendContract.MVPView, CircleCommonFollowView.Callback {

    private Context mContext;
    private View vRecommendTitle;
    private View vRefreshView;
    private ImageView ivRefresh;
    private CircleCommonFollowView firstFollowView;
    private CircleCommonFollowView secondFollowView;
    private CircleRecommendPresenter mRecommendPresenter;
    /**
     * Ids shown since the set was last cleared; filterRecommendInfoFromList skips them and clears
     * the set once too few remain.
     */
    private Set<String> mUniqueFilter;
    /**
     * Every circle from the last fetch, in server order, with following flags kept current by
     * follow events; refresh picks from it.
     */
    private List<RecommendInfo> mRecommendList;
    private IntentResultEventListener mLoginEventListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> result) {
            String tLoginStatus = result.get("login");
            // A login only loads the cookie, without refetching; a logout clears it and refetches
            // with no cookie.
            if ("login_in".equals(tLoginStatus)) {
                mRecommendPresenter.ensureCookie(false);
            } else if ("login_out".equals(tLoginStatus)) {
                mRecommendPresenter.setCookie(null);
                mRecommendPresenter.sendRecommendRequest();
            }
        }

        @Override
        public String getKeyIdentifier() {
            return "login";
        }
    };

    private IntentResultEventListener mFollowCircleEventListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> result) {
            updateFollowView(result);
        }

        @Override
        public String getKeyIdentifier() {
            return "follow_circle_success";
        }
    };

    public CircleRecommendView(Context context) {
        super(context);
        initViews(context);
    }


    public CircleRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CircleRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        mRecommendList = new ArrayList<RecommendInfo>();
        mUniqueFilter = new HashSet<>();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vRecommendTitle = findViewById(R.id.vRecommendTitle);
        vRefreshView = findViewById(R.id.vRefreshView);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        firstFollowView = (CircleCommonFollowView) findViewById(R.id.vFirstRecommend);
        firstFollowView.setCallback(this);
        secondFollowView = (CircleCommonFollowView) findViewById(R.id.vSecondRecommend);
        secondFollowView.setCallback(this);
        secondFollowView.mHideBottomLine = true;
        mRecommendPresenter = new CircleRecommendPresenter(this);
        initListener();
    }

    private void initListener() {
        vRefreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh works from the stored list only and sends no new request.
                List<RecommendInfo> tInfos = filterRecommendInfoFromList();
                updateCommonRecommendView(tInfos);
                beginRotateAnimation();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are added on attach and removed on detach, so events reach the view only while
        // it is attached.
        IntentMessageManager.getInstance().registerEvent(mLoginEventListener);
        IntentMessageManager.getInstance().registerEvent(mFollowCircleEventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        IntentMessageManager.getInstance().unRegisterEvent(mLoginEventListener);
        IntentMessageManager.getInstance().unRegisterEvent(mFollowCircleEventListener);
        // detaching keeps the fetched list and the shown-id filter so refresh still works after
        // the view is attached again
        super.onDetachedFromWindow();
    }

    private void beginRotateAnimation() {
        // A full turn about the icon's center over 300 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        ivRefresh.startAnimation(rotate);
    }

    @Override
    public void onClickFollowBtn(final CircleCommonFollowView aView) {
        // The card is updated before any request; the same call after a login failure or a follow
        // error restores it.
        aView.updateFollowView();
        if (BbsAccountManager.getInstance().isLogin()) {
            sendFollowCircleRequest(aView);
        } else {
            // The view's context must be an Activity for these casts to succeed.
            BbsAccountManager.getInstance().loginAccount((Activity) getContext(), new ConfirmAccountTask.SimpleMyInfoCallback((Activity) getContext()) {
                @Override
                public void onLoginSuccess(Map<String, String> cookie) {
                    // only the cookie is stored; the pending follow request is sent from
                    // onResponseSuccess, once the forum account is confirmed
                    mRecommendPresenter.setCookie(cookie);
                }

                @Override
                public void onResponseSuccess() {
                    sendFollowCircleRequest(aView);
                }

                @Override
                public void onNoAccountForForum() {
                    // A login without a forum account opens account settings, and no follow
                    // request is sent.
                    getContext().startActivity(new Intent(getContext(), AccountSettingActivity.class));
                }

                @Override
                public void onLoginFailed(String errorDesc) {
                    super.onLoginFailed(errorDesc);
                    aView.updateFollowView();
                }
            });
        }

    }

    public void sendFollowCircleRequest(CircleCommonFollowView aView) {
        if (aView != null) {
            RecommendInfo tInfo = aView.getRecommendInfo();
            if (tInfo != null) {
                Map<String, String> tRequestParam = new HashMap<>();
                // type is "on" when the info's following flag is set and "off" otherwise;
                // updateFollowView later reads it back to colour the cards.
                tRequestParam.put("type", tInfo.getFollowing() ? "on" : "off");
                tRequestParam.put("circleId", String.valueOf(tInfo.getId()));
                mRecommendPresenter.sendFollowingCircleRequest(tRequestParam);
            }
        }
    }

    public void bindView() {
        // Gets the cookie if needed, then requests recommendations; the result arrives in
        // updateRecommendView or hasNoRecommendData.
        mRecommendPresenter.ensureCookie(true);
    }


    /**
     * Keeps only circles the user does not follow, in their original order.
     */
    private List<RecommendInfo> filterFollowingList(List<RecommendInfo> aInfos) {
        List<RecommendInfo> tResultInfos = new ArrayList<>();
        int tSize = aInfos.size();
        for (int i = 0; i < tSize; i++) {
            RecommendInfo tInfo = aInfos.get(i);
            if (!tInfo.following) {
                tResultInfos.add(tInfo);
            }
        }
        return tResultInfos;
    }

    @Override
    public boolean isDestroy() {
        return false;
    }

    /**
     * Picks up to two unfollowed circles not yet in mUniqueFilter, recording their ids. If fewer
     * than two are new but at least two exist, the filter is cleared and the picks are topped up
     * from the start of the list. Example with unfollowed A to E: A,B, then C,D, then E,A with the
     * filter reset to {A}, then B,C.
     */
    private List<RecommendInfo> filterRecommendInfoFromList() {
        List<RecommendInfo> tInfos = filterFollowingList(mRecommendList);
        List<RecommendInfo> tResultInfos = new ArrayList<>();
        int tSize = tInfos.size();
        for (int i = 0; i < tSize; i++) {
            RecommendInfo tInfo = tInfos.get(i);
            if (!mUniqueFilter.contains(tInfo.id) && tResultInfos.size() < 2) {
                tResultInfos.add(tInfo);
                mUniqueFilter.add(tInfo.id);
            }
        }
        // With under two candidates, whatever was found, zero or one, is returned and
        // updateCommonRecommendView hides the view.
        if (tInfos.size() < 2 || tResultInfos.size() >= 2) {
            return tResultInfos;
        }

        mUniqueFilter.clear();
        // If the single pick is itself the first candidate, both entries share an id and
        // updateCommonRecommendView hides the view.
        if (tResultInfos.size() == 1) {
            tResultInfos.add(tInfos.get(0));
            mUniqueFilter.add(tInfos.get(0).id);
        } else {
            tResultInfos.add(tInfos.get(0));
            tResultInfos.add(tInfos.get(1));
            mUniqueFilter.add(tInfos.get(0).id);
            mUniqueFilter.add(tInfos.get(1).id);
        }
        return tResultInfos;
    }

    private void updateFollowView(HashMap<String, String> aParams) {
        String tCircleId = aParams.get("circleId");
        // type must be present; a card without a RecommendInfo is skipped
        boolean tFollow = aParams.get("type").equals("on");
        if (firstFollowView.mRecommendInfo != null && firstFollowView.mRecommendInfo.getId().equals(tCircleId)) {
            firstFollowView.changeColorAndBackground(tFollow, firstFollowView.tvFollowing);

        }
        if (secondFollowView.mRecommendInfo != null && secondFollowView.mRecommendInfo.getId().equals(tCircleId)) {
            secondFollowView.changeColorAndBackground(tFollow, secondFollowView.tvFollowing);
        }
        // The stored list is updated too, so a newly followed circle is left out on the next
        // refresh and an unfollowed one can return.
        for (int i = 0; i < mRecommendList.size(); i++) {
            RecommendInfo tInfo = mRecommendList.get(i);
            if (tInfo.getId().equals(tCircleId)) {
                tInfo.setFollowing(tFollow);
            }
        }
    }

    @Override
    public void networkError(String errorId, String errorMsg) {

    }

    private void updateCommonRecommendView(List<RecommendInfo> recommendInfos) {
        // Fewer than two circles, or two with the same id, hide the whole view rather than showing
        // a single card.
        if (recommendInfos == null || recommendInfos.size() < 2) {
            hideRecommendView();
            return;
        }
        RecommendInfo tFirstInfo = recommendInfos.get(0);
        RecommendInfo tSecondInfo = recommendInfos.get(1);
        if (tFirstInfo.getId().equals(tSecondInfo.getId())) {
            hideRecommendView();
            return;
        }
        showRecommendView();
        firstFollowView.updateView(tFirstInfo);
        secondFollowView.updateView(tSecondInfo);
    }

    @Override
    public void updateRecommendView(List<RecommendInfo> recommendInfos) {
        // A new fetch drops the previous list and filter, so picking restarts from the top.
        clearData();
        if (recommendInfos != null) {
            // A null list clears the data but leaves the view's visibility as it was.
            mRecommendList.addAll(recommendInfos);
            List<RecommendInfo> tInfos = filterRecommendInfoFromList();
            updateCommonRecommendView(tInfos);
        }

    }

    private void clearData() {
        mUniqueFilter.clear();
        mRecommendList.clear();
    }

    private void showRecommendView() {
        this.setVisibility(VISIBLE);
        vRecommendTitle.setVisibility(VISIBLE);
        firstFollowView.setVisibility(VISIBLE);
        secondFollowView.setVisibility(VISIBLE);
    }

    private void hideRecommendView() {
        this.setVisibility(GONE);
        vRecommendTitle.setVisibility(GONE);
        firstFollowView.setVisibility(GONE);
        secondFollowView.setVisibility(GONE);
    }

    @Override
    public void showProgress(String errorId) {

    }

    @Override
    public void hideProgress(String errorId) {

    }

    @Override
    public void dataParseError(String errorId, String errorMsg) {

    }

    @Override
    public boolean needProgress(String pathKey, boolean toastNoNetwork) {
        return false;
    }

    @Override
    public void openBusinessPage() {

    }

    @Override
    public void hasNoRecommendData() {
        hideRecommendView();
    }

    @Override
    public void requestFollowCircleError(Map<String, String> aRequestParams) {
        // Matches the failed circle against the first card, then the second, and restores only
        // that one; an id on neither card changes nothing.
        if (aRequestParams != null) {
            String id = aRequestParams.get("circleId");
            if (id != null) {
                if (id.equals(firstFollowView.getRecommendInfo().getId())) {
                    firstFollowView.updateFollowView();
                } else if (id.equals(secondFollowView.getRecommendInfo().getId())) {
                    secondFollowView.updateFollowView();
                }
            }
        }
    }
}
