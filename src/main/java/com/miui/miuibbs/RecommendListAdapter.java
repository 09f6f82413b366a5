/*
 * Renders recommendation rows: subject, author, relative post time, an optional view count, an
 * image loaded through the application's shared ImageLoader, and a summary. Rows are recycled, so
 * every field, including visibility, is set on each call.
 */
package com.miui.miuibbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miui.miuibbs.provider.Recommend;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.UrlImageView;

public class RecommendListAdapter extends ArrayAdapter<Recommend> {

    private final ImageLoader mImageLoader;

    public RecommendListAdapter(Context context) {
        super(context, 0);
        // Assumes the application context is a BbsApplication; otherwise this cast throws
        // ClassCastException.
        mImageLoader = ((BbsApplication) context.getApplicationContext()).getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup itemView;

        if (convertView != null) {
            itemView = (ViewGroup) convertView;
        } else {
            itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                    R.layout.recommend_list_item, parent, false);
        }

        Recommend entry = getItem(position);
        ((TextView) UiUtil.findViewById(itemView, R.id.subject)).setText(entry.subject);
        ((TextView) UiUtil.findViewById(itemView, R.id.author)).setText(entry.author);
        ((TextView) UiUtil.findViewById(itemView, R.id.date)).setText(
                FormatUtil.formateRelativeTime(getContext(), entry.dateline));
        TextView viewsView = (TextView) UiUtil.findViewById(itemView, R.id.views);
        View icViewsView = UiUtil.findViewById(itemView, R.id.ic_views);
        // Only a negative count hides the counter. For example, views -1 hides both the text and
        // the icon, while views 0 shows a formatted zero.
        if (entry.views >= 0) {
            viewsView.setText(FormatUtil.formatNumberal(getContext(), entry.views));
            viewsView.setVisibility(View.VISIBLE);
            icViewsView.setVisibility(View.VISIBLE);
        } else {
            viewsView.setVisibility(View.GONE);
            icViewsView.setVisibility(View.GONE);
        }
        UrlImageView imageView = (UrlImageView) UiUtil.findViewById(itemView, R.id.recommend_image);
        // The placeholder is set before the URL, so it is already in place when loading of this
        // row's image starts.
        imageView.setDefaultImageResId(R.drawable.loading_placeholder);
        imageView.setImageUrl(entry.image, mImageLoader);
        ((TextView) UiUtil.findViewById(itemView, R.id.recommend_summary)).setText(entry.summary);

        return itemView;
    }
}
