/*
 * Shows one followed user or fan as a row with avatar, name, bio and a follow button, and routes
 * taps on it. updateView copies an item into the views and keeps it in mData, and both click
 * handlers read mData, so a tap acts on the last item bound. A button tap goes to the listener set
 * by setFollowClickListener, with a cancel or follow type chosen from the item's tab and status. A
 * tap elsewhere on the row opens the user's home page.
 */
package com.miui.miuibbs.business.myspace.myfollows;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.widget.CircleTransform;

public class MyFollowItemView extends LinearLayout {

  private ImageView ivAvatar;
  private TextView tvName;
  private TextView tvBio;
  private TextView tvFollowStatus;
  private Activity mActivity;
  private OnFollowStatusViewClickListener mListener;
  private MyFollowResult.UserFollowsDTO mData;
  private int mFollowStatus;
  /**
   * Type strings passed to the listener: TYPE_CANCEL for a cancel request, TYPE_FOLLOW for a
   * follow request.
   */
  private static final String TYPE_CANCEL = "off";
  private static final String TYPE_FOLLOW = "on";

  /**
   * Status values read from UserFollowsDTO.status; for any other value the update methods leave
   * the button as it was, so a recycled row keeps its previous text.
   */
  public static final int UNRELATED = 0;
  public static final int FOLLOW_EACH_OTHER = 1;

  public MyFollowItemView(Context context) {
    super(context);
    init(context);
  }

  public MyFollowItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MyFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The cast requires an Activity context; any other Context throws ClassCastException. mData
    // starts as an empty DTO (uid 0, tab 0) so taps before the first updateView do not hit null.
    mActivity = (Activity) context;
    mData = new MyFollowResult.UserFollowsDTO();
    LayoutInflater.from(context).inflate(R.layout.my_follow_item, this, true);
    ivAvatar = (ImageView) findViewById(R.id.avatar);
    tvName = (TextView) findViewById(R.id.tvName);
    tvBio = (TextView) findViewById(R.id.tvBio);
    tvFollowStatus = (TextView) findViewById(R.id.tvFollowStatus);
    tvFollowStatus.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          // Tab 0 always requests a cancel; tab 1 requests a cancel when mutual and a follow
          // otherwise, e.g. status 0 on tab 1 sends TYPE_FOLLOW. Other tab values send nothing.
          switch (mData.tab) {
            case 0:
              mListener.onClick(MyFollowItemView.this, mFollowStatus, mData.uid, TYPE_CANCEL);
              break;
            case 1:
              if (mFollowStatus == FOLLOW_EACH_OTHER) {
                mListener.onClick(MyFollowItemView.this, mFollowStatus, mData.uid, TYPE_CANCEL);
              } else {
                mListener.onClick(MyFollowItemView.this, mFollowStatus, mData.uid, TYPE_FOLLOW);
              }
              break;
          }
        }
      }
    });
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        String tUid = String.valueOf(mData.uid);

        if (StringUtils.notEmpty(tUid)) {
          ActionUtil.viewHomePage(getContext(), tUid);
        }
      }
    });

  }

  /**
   * 更新状态
   *
   * @param status
   */
  private void updateStatus(int status, int tab) {
    // Tab 0 uses the follows styling and any other tab the fans styling; both helpers already set
    // mFollowStatus, so the assignment after is the same value.
    if (tab == 0) {
      updateFollowStatus(status);
    } else {
      updateFanStatus(status);
    }
    mFollowStatus = status;
  }

  /**
   * 更新我关注的Tab的状态
   */
  private void updateFollowStatus(int status) {
    mFollowStatus = status;
    if (mFollowStatus == FOLLOW_EACH_OTHER) {
      tvFollowStatus.setText(R.string.status_each_other);
      tvFollowStatus.setBackgroundResource(R.drawable.button_has_follow_bg);
      tvFollowStatus.setTextColor(getResources().getColor(R.color.color_black_40));
    } else if (mFollowStatus == UNRELATED) {
      tvFollowStatus.setText(R.string.status_follow);
      tvFollowStatus.setBackgroundResource(R.drawable.button_has_follow_bg);
      tvFollowStatus.setTextColor(getResources().getColor(R.color.color_black_40));
    }
  }

  /**
   * 更新我的粉丝Tab的状态
   */
  private void updateFanStatus(int status) {
    mFollowStatus = status;
    if (mFollowStatus == FOLLOW_EACH_OTHER) {
      tvFollowStatus.setText(R.string.status_each_other);
      tvFollowStatus.setBackgroundResource(R.drawable.button_has_follow_bg);
      tvFollowStatus.setTextColor(getResources().getColor(R.color.color_black_40));
    } else if (mFollowStatus == UNRELATED) {
      // On the fans tab an unrelated fan gets the fan label on the no-follow background with white
      // text, unlike the grey style of the follows tab.
      tvFollowStatus.setText(R.string.status_fan);
      tvFollowStatus.setBackgroundResource(R.drawable.button_no_follow_bg);
      tvFollowStatus.setTextColor(getResources().getColor(R.color.color_white));
    }
  }

  public void updateView(MyFollowResult.UserFollowsDTO item) {
    if (item != null) {
      tvName.setText(item.name);
      // An empty bio falls back to the default bio string.
      tvBio.setText((StringUtils.isEmpty(item.bio)) ? getContext().getResources().getString(R.string.my_follow_default_bio) : item.bio);
      updateStatus(item.status, item.tab);
      loadImage(item.avatar, ivAvatar);
    } else {
      // A null item leaves the views showing the previous data but resets mData, so later taps act
      // on uid 0 and tab 0.
      item = new MyFollowResult.UserFollowsDTO();
    }
    mData = item;
  }

  public void setFollowClickListener(OnFollowStatusViewClickListener listener) {
    mListener = listener;
  }

  public interface OnFollowStatusViewClickListener {
    public void onClick(View view, int status, long followUid, String type);
  }

  private void loadImage(String url, ImageView imageView) {
    // A missing url is compared as an empty string, so the tag check below does not call equals on
    // null and the default avatar is loaded.
    if (StringUtils.isEmpty(url)) {
      url = "";
    }
    // The url is kept in a view tag, so rebinding a recycled row to the same url skips reloading
    // and re-cropping the image.
    if (!url.equals(imageView.getTag(R.id.avatar_image_id))) {
      CircleTransform circleTransform = new CircleTransform(mActivity);
      ImageUtils.loadTransformImage(imageView, url, R.drawable.default_avatar, circleTransform);
      imageView.setTag(R.id.avatar_image_id, url);
    }
  }

}
