/*
 * Feeds a grid of circle header cells and picks one of two layouts for each item from its
 * itemType. setHeadInfos swaps in the list and refreshes the grid. Normal items show a
 * circle-cropped icon and a name. The manager item shows a fixed button drawable, and a click on
 * it posts a manage_circle_click event on the intent message bus and records a count statistic.
 * Both kinds of cell resize their avatar image to the square size given to the constructor, so
 * every image has the same width and height.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class CommonHeaderGridViewAdapter extends BaseAdapter {

    public final String TAG = CommonHeaderGridViewAdapter.class.getSimpleName();

    private Context mContext;
    private List<CommonHeaderInfo> mHeadInfos;
    /**
     * Side length in pixels, applied to both the width and the height of each cell's avatar image.
     */
    private int mImageSize;

    public CommonHeaderGridViewAdapter(Context context, int imageWidth) {
        mContext = context;
        mHeadInfos = new ArrayList<>();
        mImageSize = imageWidth;
    }

    /**
     * Keeps the caller's list reference, not a copy, so changes the caller makes to that list show
     * after the next refresh; a null list gives a count of zero.
     */
    public void setHeadInfos(List<CommonHeaderInfo> headInfos) {
        mHeadInfos = headInfos;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value returned by getItemViewType to lie between 0 and this count
        // minus 1, so the itemType values must fit that range for views to be recycled.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CommonHeaderInfo tHeaderInfo = (CommonHeaderInfo) getItem(position);
        return mHeadInfos != null ? tHeaderInfo.itemType : -1;
    }

    @Override
    public Object getItem(int position) {
        // The bounds check returns null for an out-of-range position instead of throwing.
        if (mHeadInfos != null && position >= 0 && position < mHeadInfos.size()) {
            return mHeadInfos.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mHeadInfos == null || mHeadInfos.isEmpty() ? 0 : mHeadInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A type that matches neither constant falls through, and convertView is returned as it
        // was passed in.
        int type = getItemViewType(position);
        if (type == CommonHeaderInfo.ITEM_TYPE_NORMAL) {
            convertView = dealNormalView(position, convertView, parent);
        } else if (type == CommonHeaderInfo.ITEM_TYPE_MANAGER) {
            convertView = dealManagerView(convertView, parent);
        }
        return convertView;
    }

    private void changeViewLayoutParams(ImageView imageView) {
        // The cast requires the avatar in both layouts to sit inside a FrameLayout; the params are
        // edited and then set again so the new size takes effect.
        FrameLayout.LayoutParams tLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        tLayoutParams.width = mImageSize;
        tLayoutParams.height = mImageSize;
        imageView.setLayoutParams(tLayoutParams);
    }

    private View dealNormalView(int position, View convertView, ViewGroup parent) {
        ViewHolder tHolder;
        // Only a freshly inflated cell creates its holder and resizes its image; a recycled cell
        // gets both back through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_circle_header_view, parent, false);
            tHolder = new ViewHolder();
            tHolder.ivIcon = (ImageView) convertView.findViewById(R.id.avatar);
            tHolder.tvName = (TextView) convertView.findViewById(R.id.circle_header_name);
            changeViewLayoutParams(tHolder.ivIcon);
            convertView.setTag(tHolder);
        } else {
            tHolder = (ViewHolder) convertView.getTag();
        }

        CommonHeaderInfo tInfo = (CommonHeaderInfo) getItem(position);
        if (tInfo != null) {
            // A new CircleTransform on each bind crops the loaded icon to a circle, with
            // avatar_placeholder passed as the placeholder image.
            CircleTransform circleTransform = new CircleTransform(mContext);
            ImageUtils.loadTransformImage(tHolder.ivIcon, tInfo.getIcon(), R.drawable.avatar_placeholder, circleTransform);
            tHolder.tvName.setText(tInfo.getName());
        }
        return convertView;
    }

    private View dealManagerView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_manager, parent, false);
        }
        // This layout keeps no holder, so the avatar is looked up on every call, and its
        // background and size are set again even on recycled views.
        ImageView tIvManagerCircle = (ImageView) UiUtil.findViewById(convertView, R.id.avatar);
        tIvManagerCircle.setBackgroundResource(R.drawable.btn_circle_manager);
        changeViewLayoutParams(tIvManagerCircle);

        if (convertView != null) {
            // The listener sits on the whole cell, so a tap on the manager cell posts the event
            // directly; each bind replaces the previous listener with a new one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentMessageManager.getInstance().postMessage(new IntentResultEvent("manage_circle_click"));
                    BBSMiStatInterface.recordCountEvent("manage_circle", "click");
                }
            });
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
    }
}
