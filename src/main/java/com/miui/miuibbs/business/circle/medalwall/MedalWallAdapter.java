/*
 * Supplies the rows of a medal list, one medal per row, from a list handed in through setMedals.
 * getView inflates one of two row layouts depending on the personal flag and keeps the image and
 * text views in a holder stored as the row's tag, so recycled rows skip the lookups. In personal
 * mode a row shows the medal name and a gray or colored icon chosen by rank. Otherwise it shows
 * only the icon, cropped by a circle transform.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class MedalWallAdapter extends BaseAdapter {

    private Context mContext;

    private List<Medal> mMedals;

    /**
     * A row view takes its layout only when first inflated, and a recycled row keeps that layout,
     * so setIsPersonalMedal must be called before the list first draws.
     */
    private boolean mIsPersonalMedal;

    private class ViewHolder {

        ImageView ivMedal;

        TextView tvMedal;
    }

    public MedalWallAdapter(Context context) {
        mContext = context;
        mMedals = new ArrayList<>();
    }

    public void setMedals(List<Medal> medals) {
        // The list is kept by reference, not copied; passing null makes getCount report zero rows.
        mMedals = medals;
        notifyDataSetChanged();
    }

    public void setIsPersonalMedal() {
        mIsPersonalMedal = true;
    }

    @Override
    public int getCount() {
        return (mMedals!=null && !mMedals.isEmpty()) ? mMedals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mMedals!=null && position>=0 && position<mMedals.size()) ? mMedals.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tViewHolder;
        if (convertView==null) {
            tViewHolder = new ViewHolder();
            if (mIsPersonalMedal) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_personal_medal_wall, null);
            } else {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_public_medal_wall, null);
            }
            tViewHolder.ivMedal = (ImageView) UiUtil.findViewById(convertView, R.id.medal_image);
            tViewHolder.tvMedal = (TextView) UiUtil.findViewById(convertView, R.id.medal_text);
            convertView.setTag(tViewHolder);
        } else {
            tViewHolder = (ViewHolder) convertView.getTag();
        }
        Medal tMedal = (Medal) getItem(position);
        if (tMedal!=null) {
            CircleTransform circleTransform = new CircleTransform(mContext);
            if (mIsPersonalMedal) {
                tViewHolder.tvMedal.setVisibility(View.VISIBLE);
                tViewHolder.tvMedal.setText(tMedal.name);
                // A rank of 0 picks the gray image, so a medal with rank 0 shows grayImg while one
                // with rank 3 shows icon.
                String imageUrl = (tMedal.rank==0) ? tMedal.grayImg : tMedal.icon;
                ImageUtils.loadImage(tViewHolder.ivMedal, imageUrl, R.drawable.avatar_placeholder);
            } else {
                ImageUtils.loadTransformImage(tViewHolder.ivMedal, tMedal.icon, circleTransform);
            }
        }
        return convertView;
    }
}
