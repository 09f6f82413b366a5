/*
 * Turns history records into list rows and picks one of three view types by image count: none,
 * one, or several. Two layouts serve these types. Single-image rows get their own layout, while
 * no-image and multi-image rows share one and differ only in which views are shown. getView reuses
 * a recycled row when canReuse finds it was built on the same layout; otherwise it inflates a new
 * row and caches its child views in a ViewHolder tag. loadImage stores the URL on each ImageView,
 * so a recycled row that shows the same picture is not loaded again.
 */
package com.miui.miuibbs.business.myspace.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;

import java.util.Collections;
import java.util.List;

class ViewHistoryListAdapter extends BaseAdapter {

    /**
     * The type values also act as layout keys: the even values 0 and 2 map to the shared layout
     * and the odd value 1 to the one-picture layout, which canReuse depends on. TYPE_COUNT must
     * equal the number of types for the ListView recycler.
     */
    private static final int MORE_PICTURE_TYPE = 2;
    private static final int ONE_PICTURE_TYPE = 1;
    private static final int NONE_PICTURE_TYPE = 0;
    private static final int TYPE_COUNT = 3;
    private Activity mContext;
    /**
     * Starts as an immutable empty list so getCount returns 0 before setDataList; after that it is
     * the very list object handed in, not a copy.
     */
    private List<HistoryTopicInfo> mHistoryList = Collections.emptyList();

    ViewHistoryListAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public HistoryTopicInfo getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int ret = NONE_PICTURE_TYPE;      // 没有图片
        HistoryTopicInfo info = mHistoryList.get(position);
        if (info != null) {
            List<String> tImages = info.getImages();
            // Example: one URL gives type 1, two or more give type 2, and a null or empty image
            // list, or a null record, keeps type 0.
            if (tImages != null && tImages.size() != 0) {
                ret = tImages.size() == 1 ? ONE_PICTURE_TYPE : MORE_PICTURE_TYPE;
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        ViewHolder holder = null;
        final HistoryTopicInfo info = getItem(position);
        // A null record gets a blank View with no holder tag, which canReuse later rejects when
        // that view comes back as convertView.
        if (info == null) {
            convertView = new View(mContext);
        } else {
            // A recycled view is kept only if its holder's layout matches. Otherwise a fresh row
            // is inflated and its child views are looked up once and stored in a holder set as the
            // tag.
            boolean canReuse = canReuse(position, convertView);
            if (canReuse) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(position), parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvForumUserName);
                holder.tvForumDateline = (TextView) convertView.findViewById(R.id.tvForumDateLine);
                holder.tvForumTitle = (TextView) convertView.findViewById(R.id.tvForumTitle);
                holder.ivForumImageOne = (ImageView) convertView.findViewById(R.id.ivImageOne);
                holder.ivForumImageTwo = (ImageView) convertView.findViewById(R.id.ivImageTwo);
                holder.ivForumImageThree = (ImageView) convertView.findViewById(R.id.ivImageThree);
                holder.tvForumImageCount = (TextView) convertView.findViewById(R.id.tvImageCount);
                holder.llImageContainer = (LinearLayout) convertView.findViewById(R.id.image_layout);
                holder.itemType = itemType;
                convertView.setTag(holder);
            }
            holder.tvForumTitle.setText(info.getTitle());
            // The dateline is multiplied by 1000 so it is passed in milliseconds; for example
            // 1,500,000,000 becomes 1,500,000,000,000.
            holder.tvForumDateline.setText(FormatUtil.formateRelativeTime(mContext, info.getDateline() * 1000));
            holder.tvName.setText(info.getUserName());
            if (itemType == NONE_PICTURE_TYPE) {
                // The shared layout hides the whole image strip for no-image rows. The multi-image
                // branch sets the strip visible again, which matters because the same row can be
                // recycled between those two types.
                holder.llImageContainer.setVisibility(View.GONE);
            } else if (itemType == ONE_PICTURE_TYPE) {
                // The one-picture layout shows only the first URL.
                String imgUrl = info.getImages().get(0);
                loadImage(holder.ivForumImageOne, imgUrl);
            } else if (itemType == MORE_PICTURE_TYPE) {
                List<String> urls = info.getImages();
                int tSize = urls.size();
                // Type 2 guarantees at least two URLs, so indexes 0 and 1 exist; the third slot
                // loads only when a third URL is present.
                loadImage(holder.ivForumImageOne, urls.get(0));
                loadImage(holder.ivForumImageTwo, urls.get(1));
                if (tSize > 2) {
                    loadImage(holder.ivForumImageThree, urls.get(2));
                } else {
                    // With exactly two images, the third view's pending load is cancelled and its
                    // URL tag cleared, so a recycled row drops its old request and any later
                    // loadImage on it runs afresh.
                    UiUtil.cancelImageLoad(holder.ivForumImageThree);
                    holder.ivForumImageThree.setTag(R.id.pseudo_topic_image_id, null);
                }
                // 如果图片个数大于3个，则显示图片个数
                if (tSize > 3) {
                    // Example: with 5 URLs the plural count string is formatted with 5 and shown;
                    // with 2 or 3 images the count is hidden.
                    holder.tvForumImageCount.setText(String.format(
                            mContext.getResources().getQuantityString(R.plurals.n_pictures, tSize), tSize));
                    holder.tvForumImageCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvForumImageCount.setVisibility(View.GONE);
                }
                holder.llImageContainer.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Compares the low bit of the stored and requested types: 0 and 2 both give 0 and share a
     * layout, while 1 gives 1. A null view, or a view without a holder, is never reused.
     */
    private boolean canReuse(int position, View convertView) {
        boolean ret = false;
        int type = getItemViewType(position);
        if (convertView != null) {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh != null) {
                // 无图与多图使用相同的布局
                ret = (vh.itemType & 1) == (type & 1);
            }
        }
        return ret;
    }

    private int getItemLayoutId(int position) {
        // Maps the type to its layout; each of the three defined types hits a case, so the
        // starting 0 is never returned.
        int ret = 0;
        int type = getItemViewType(position);
        switch (type) {
            case NONE_PICTURE_TYPE:
            case MORE_PICTURE_TYPE:
                ret = R.layout.item_view_history_more_picture;
                break;
            case ONE_PICTURE_TYPE:
                ret = R.layout.item_view_history_one_picture;
                break;
        }
        return ret;
    }

    /**
     * Skips empty URLs and URLs already tagged on this view, so rebinding a recycled row to the
     * same picture starts no new load; the tag is set right after the load begins.
     */
    public void loadImage(ImageView imageView, String url) {
        if (!StringUtils.isEmpty(url)) {
            if (!url.equals(imageView.getTag(R.id.pseudo_topic_image_id))) {
                ImageUtils.loadImage(imageView, url, -1);
                imageView.setTag(R.id.pseudo_topic_image_id, url);
            }
        }
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvForumDateline;
        TextView tvForumTitle;
        ImageView ivForumImageOne;
        ImageView ivForumImageTwo;
        ImageView ivForumImageThree;
        LinearLayout llImageContainer;
        TextView tvForumImageCount;
        /**
         * The type the row was inflated for. canReuse compares its low bit, and it is not updated
         * when a row is reused.
         */
        int itemType = 0;
    }

    public void setDataList(List<HistoryTopicInfo> list) {
        // Stores the given list itself and redraws. Because the presenter passes its own list,
        // later changes to it show up on the next notify.
        mHistoryList = list;
        notifyDataSetChanged();
    }

}
