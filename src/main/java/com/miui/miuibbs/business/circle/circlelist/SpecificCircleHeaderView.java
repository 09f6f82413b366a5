/*
 * Header for a single circle page, filled from a SpecificCircleInfo by updateHeaderView. It shows
 * the circle's icon, member count, post count, description and follow button, plus a list of
 * sticky posts. The child views are found in onFinishInflate, which runs when this view is
 * inflated from XML with those children. A tap on follow flips the local follow state and the
 * button's look at once, then posts a follow_circle event with on or off and the circle id. A tap
 * on a sticky post opens its URL.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.provider.ForumStickyInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.CircleTransform;

import java.util.HashMap;
import java.util.List;

public class SpecificCircleHeaderView extends LinearLayout {

    public static final String TAG = SpecificCircleHeaderView.class.getSimpleName();

    private ImageView ivIcon;
    private TextView tvPerson;
    private TextView tvTotalPosts;
    private TextView tvDescription;
    private TextView tvFollowing;
    private ListView lvCircleStickyListView;
    private SpecificCircleHeaderAdapter mSpecificCircleHeaderAdapter;
    /**
     * Follow state shown by the button; it is set from the circle on each update and flipped on
     * each tap before the event is sent.
     */
    private boolean mFollowingStatus;
    /**
     * The last circle shown; its id goes into the follow event, which has no circleId while this
     * is null.
     */
    private Circle mCircle;

    public SpecificCircleHeaderView(Context context) {
        super(context);
    }

    public SpecificCircleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecificCircleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivIcon = (ImageView) findViewById(R.id.avatar);
        tvPerson = (TextView) findViewById(R.id.tvCirclePerson);
        tvTotalPosts = (TextView) findViewById(R.id.tvCirclePosts);
        tvDescription = (TextView) findViewById(R.id.tvCircleDescription);
        tvFollowing = (TextView) findViewById(R.id.tvCircleFollowing);
        lvCircleStickyListView = (ListView) findViewById(R.id.lvCircleSticky);

        mSpecificCircleHeaderAdapter = new SpecificCircleHeaderAdapter(getContext());
        lvCircleStickyListView.setAdapter(mSpecificCircleHeaderAdapter);
        // A zero divider height removes the gaps between sticky rows.
        lvCircleStickyListView.setDividerHeight(0);
        initListener();
    }

    private void initListener() {
        tvFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip comes first so the event carries the new state: following sends "on"
                // and unfollowing sends "off".
                changeFollowStatus();
                sendFollowRequestEvent();
                BBSMiStatInterface.recordCountEvent("add_circlepages", "click");
            }
        });

        lvCircleStickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() != null) {
                    // The tapped row's ForumStickyInfo is read through the list's adapter, and its
                    // URL is opened with ActionUtil.viewUrl.
                    ForumStickyInfo tInfo = (ForumStickyInfo) parent.getAdapter().getItem(position);
                    if (tInfo != null) {
                        ActionUtil.viewUrl(getContext(), tInfo.getUrl());
                    }
                }
            }
        });
    }

    private void sendFollowRequestEvent() {
        IntentResultEvent tEvent = new IntentResultEvent("follow_circle");
        HashMap<String, String> tParams = new HashMap<>();
        tParams.put("type", mFollowingStatus ? "on" : "off");
        if (mCircle != null) {
            tParams.put("circleId", String.valueOf(mCircle.getId()));
        }
        tEvent.setParams(tParams);
        IntentMessageManager.getInstance().postMessage(tEvent);
    }

    /**
     * Public, so callers can flip the state and redraw the button without posting an event.
     */
    public void changeFollowStatus(){
        mFollowingStatus = !mFollowingStatus;
        changeColorAndBackground(mFollowingStatus, tvFollowing);
    }

    public void changeColorAndBackground(boolean isFollow, TextView textView) {
        if (isFollow) {
            textView.setBackgroundResource(R.drawable.bg_circle_tree_following);
            textView.setText(R.string.circle_tree_following);
            textView.setTextColor(getResources().getColor(R.color.circle_tree_following_text_color));
        } else {
            textView.setBackgroundResource(R.drawable.bg_circle_tree_unfollowing);
            textView.setText(R.string.circle_tree_unfollowing);
            textView.setTextColor(getResources().getColor(R.color.circle_tree_unfollowing_text_color));
        }
    }

    private void updateCircleView(Circle circle) {
        if (null != circle) {
            loadImage(ivIcon, circle.icon);
            // follows and threads must be numeric strings, since Integer.parseInt throws
            // NumberFormatException on anything else; the parsed count picks the plural form, and
            // the raw string fills the format.
            tvPerson.setText(String.format(getResources().getQuantityString(R.plurals.circle_person, Integer.parseInt(circle.follows)),
                    circle.follows));

            int tTotalPosts = Integer.parseInt(circle.threads);
            // Counts of 10000 and above are shown in units of ten thousand, using integer division
            // and circle_posts_2: 25999 shows 2, while 9999 shows in full with circle_posts_1.
            if (tTotalPosts < 10000) {
                tvTotalPosts.setText(String.format(getResources().getQuantityString(
                        R.plurals.circle_posts_1, tTotalPosts), tTotalPosts));
            } else {
                tTotalPosts = tTotalPosts / 10000;
                tvTotalPosts.setText(String.format(getResources().getQuantityString(
                        R.plurals.circle_posts_2, tTotalPosts), tTotalPosts));
            }

            tvDescription.setText(circle.description);

            // Each update resets the follow state to the circle's own value, which replaces any
            // local toggle.
            mCircle = circle;
            mFollowingStatus = circle.following;
            changeColorAndBackground(mFollowingStatus, tvFollowing);
        }
    }

    private void updateListView(List<ForumStickyInfo> stickyInfos) {
        // A null or empty list hides the sticky list and leaves the adapter's previous items in
        // place.
        if (stickyInfos != null && !stickyInfos.isEmpty()) {
            mSpecificCircleHeaderAdapter.setStickyInfos(stickyInfos);
            lvCircleStickyListView.setVisibility(VISIBLE);
        } else {
            lvCircleStickyListView.setVisibility(GONE);
        }
    }

    public void updateHeaderView(SpecificCircleInfo specificCircleInfo) {
        // A null info changes nothing; circle and sticky are handled separately, each with its own
        // null check.
        if (specificCircleInfo != null) {
            updateCircleView(specificCircleInfo.circle);
            updateListView(specificCircleInfo.sticky);
        }
    }

    public void loadImage(ImageView imageView, String imgUrl) {
        CircleTransform circleTransform = new CircleTransform(getContext());
        ImageUtils.loadTransformImage(imageView, imgUrl, R.drawable.avatar_placeholder, circleTransform);
    }
}
