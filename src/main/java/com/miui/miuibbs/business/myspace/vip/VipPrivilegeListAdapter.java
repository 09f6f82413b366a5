/*
 * Binds privilege entries (text and image) to list rows, showing at most eight until showMore is
 * called, after which all are shown. Rows reuse inflated views through a ViewHolder tag. An image
 * is requested only when its URL differs from the one last tagged on the ImageView.
 */
package com.miui.miuibbs.business.myspace.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class VipPrivilegeListAdapter extends BaseAdapter {

    /**
     * Row cap while mShowAll is false.
     */
    public static final int MAX_DEFAULT_SHOW_NUM = 8;

    private Activity mContext;
    /**
     * Empty until setDataList is given a non-null list.
     */
    private List<VipLevelResult.Privilege> mItemList = Collections.emptyList();
    private boolean mShowAll = false;

    public VipPrivilegeListAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        int tSize = mItemList.size();
        // With 12 items only 8 rows are reported; with 5 items, all 5.
        if (!mShowAll && tSize > MAX_DEFAULT_SHOW_NUM) {
            tSize = MAX_DEFAULT_SHOW_NUM;
        }
        return tSize;
    }

    @Override
    public VipLevelResult.Privilege getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VipLevelResult.Privilege info = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_vip_detail, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivItemIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing its previous content.
        if (info != null) {
            holder.tvTitle.setText(info.text);
            loadImage(holder.ivImage, info.img, -1);
        }
        return convertView;
    }

    /**
     * The URL tag on the ImageView skips a reload when a rebound row already shows the same image.
     * An empty URL leaves both the image and the tag unchanged.
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (!url.equals(imageView.getTag(R.id.pseudo_topic_image_id))) {
            ImageUtils.loadImage(imageView, url, placeholder);
            imageView.setTag(R.id.pseudo_topic_image_id, url);
        }
    }

    /**
     * A null list is ignored and the previous list kept; the given list is held by reference, not
     * copied.
     */
    public void setDataList(List<VipLevelResult.Privilege> list) {
        if (list != null) {
            mItemList = list;
            notifyDataSetChanged();
        }
    }

    public void showMore() {
        mShowAll = true;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public ImageView ivImage;
    }
}
