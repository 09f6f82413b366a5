/*
 * Backs the about list with five fixed entries (rating, version update, feedback, user agreement
 * and privacy policy), built once in the constructor. Each row binds its name, right icon and one
 * of two divider lines from an AboutListItem. A click goes first to an optional listener, and
 * clickItem acts only when there is no listener or the listener returns false. clickItem tells the
 * update entry apart by its string resource id and runs an update check through the Xiaomi update
 * agent; every other entry opens its URL.
 */
package com.miui.miuibbs.business.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AboutListItem> mAboutList;
    private OnClickAboutItemListener mOnClickAboutItemListener;

    public AboutListAdapter(Context context) {
        mContext = context;
        mAboutList = getDefaultAboutItemList();
    }

    private List<AboutListItem> getDefaultAboutItemList() {
        // The default locale string, such as en_US, becomes the lang parameter of the agreement
        // and privacy pages.
        String tLocale = Locale.getDefault().toString();
        List<AboutListItem> tList = new ArrayList<>();
        AboutListItem rateItem = new AboutListItem();
        rateItem.mNameResId = R.string.to_score;
        if ("mi_market".equals("english")) {
            rateItem.mJumpUrl = "https://play.google.com/store/apps/details?id=com.miui.enbbs";
        } else {
            rateItem.mJumpUrl = "http://app.store.example/details?id=com.miui.miuibbs&back=true";
        }
        tList.add(rateItem);

        AboutListItem updateItem = new AboutListItem();
        updateItem.mNameResId = R.string.version_update;
        tList.add(updateItem);

        AboutListItem feedbackItem = new AboutListItem();
        feedbackItem.mNameResId = R.string.the_problem_of_feedback;
        String tFid,tTypeId;
        if ("mi_market".equals("english")) {
            tFid = "5";
            tTypeId = "857";
        } else {
            tFid = "542";
            // An empty type id leaves the feedback query ending in "typeid=".
            tTypeId = "";
        }
        feedbackItem.mJumpUrl = "http://www.bbs.example/app/needLogin/feedback/detail?fid=" + tFid + "&typeid=" + tTypeId;
        tList.add(feedbackItem);

        AboutListItem agreementItem = new AboutListItem();
        agreementItem.mNameResId = R.string.user_agreement;
        agreementItem.mJumpUrl = "http://www.bbs.example/res/doc/eula.html?lang=" + tLocale;
        tList.add(agreementItem);

        AboutListItem privacyItem = new AboutListItem();
        privacyItem.mNameResId = R.string.privacy_policy;
        // Only the last entry uses the long divider; every earlier entry draws the short line.
        privacyItem.mIsLongLine = true;
        privacyItem.mJumpUrl = "http://www.bbs.example/res/doc/privacy.html?lang=" + tLocale;
        tList.add(privacyItem);
        return tList;
    }

    /**
     * The listener gets the clicked entry's name resource id. It returns true to consume the
     * click, or false to let the adapter's default action run.
     */
    public void setOnClickAboutItemListener(OnClickAboutItemListener onClickAboutItemListener) {
        mOnClickAboutItemListener = onClickAboutItemListener;
    }

    @Override
    public int getCount() {
        return mAboutList.size();
    }

    @Override
    public AboutListItem getItem(int position) {
        return mAboutList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tViewHolder;
        // Rows are recycled. A new row caches its child views in a ViewHolder stored as the view
        // tag, and a reused convertView reads them back instead of searching again.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.about_list_item, parent, false);
            tViewHolder = new ViewHolder();
            tViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            tViewHolder.ivArrowRight = (ImageView) convertView.findViewById(R.id.ivArrowRight);
            tViewHolder.vShortLine = convertView.findViewById(R.id.vShortLine);
            tViewHolder.vLongLine = convertView.findViewById(R.id.vLongLine);
            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }

        final AboutListItem tAboutListItem = getItem(position);
        if (tAboutListItem.mNameResId > 0) {
            tViewHolder.tvName.setText(tAboutListItem.mNameResId);
            tViewHolder.tvName.setVisibility(View.VISIBLE);
        } else {
            tViewHolder.tvName.setVisibility(View.VISIBLE);
        }
        // Items built with the no-arg constructor keep the default arrow icon, so the arrow shows
        // unless an item sets the icon id to 0 or less.
        if (tAboutListItem.mRightIconResId > 0) {
            tViewHolder.ivArrowRight.setImageDrawable(mContext.getResources().getDrawable(tAboutListItem.mRightIconResId));
            tViewHolder.ivArrowRight.setVisibility(View.VISIBLE);
        } else {
            tViewHolder.ivArrowRight.setVisibility(View.GONE);
        }
        // Both branches set both divider views, because a recycled row may still carry the other
        // state.
        if (tAboutListItem.mIsLongLine) {
            tViewHolder.vShortLine.setVisibility(View.GONE);
            tViewHolder.vLongLine.setVisibility(View.VISIBLE);
        } else {
            tViewHolder.vShortLine.setVisibility(View.VISIBLE);
            tViewHolder.vLongLine.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row's click refers to the item now at
        // its position, captured in tAboutListItem.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnClickAboutItemListener) {
                    if (!mOnClickAboutItemListener.onClickAboutItem(tAboutListItem.mNameResId)) {
                        clickItem(tAboutListItem);
                    }
                } else {
                    clickItem(tAboutListItem);
                }
            }
        });
        return convertView;
    }

    private void clickItem(AboutListItem aboutListItem) {
        // The update entry has no URL and is recognised only by its name resource id. If that id
        // changed in getDefaultAboutItemList, the entry would reach viewUrl with a null URL.
        if (R.string.version_update == aboutListItem.mNameResId) {
            versionUpdate();
        } else {
            ActionUtil.viewUrl(mContext, aboutListItem.mJumpUrl);
        }
    }

    public interface OnClickAboutItemListener {
        /**
         * Return true when the click has been handled here.
         */
        boolean onClickAboutItem(int id);
    }

    class ViewHolder {
        public TextView tvName;
        public ImageView ivArrowRight;
        public View vShortLine;
        public View vLongLine;
    }

    /**
     * 检测是否有可用版本更新
     */
    private void versionUpdate() {
        //关闭检查更新弹窗
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                if (mContext != null) {
                    // Any status other than 0 or 1 falls through the switch with no feedback to
                    // the user.
                    switch (updateStatus) {
                        case 0:
                            //有版本更新
                            UiUtil.showUpdateDialog(mContext);
                            break;
                        case 1:
                            //没有新版本
                            UiUtil.showToast(R.string.message_update_already);
                            break;
                    }
                }
            }
        });
        // The listener is registered on the static agent before update is called, so it is in
        // place when the result arrives. Each click replaces the previous listener.
        XiaomiUpdateAgent.update(mContext);
    }
}
