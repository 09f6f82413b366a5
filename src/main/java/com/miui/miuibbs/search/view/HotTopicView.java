/*
 * Shows a titled, clickable list of hot topics in the search screen. init inflates the layout into
 * this frame, sets the title text and icon, and binds a HotTopicAdapter to the list. Tapping a row
 * opens that topic by its tid. Callers push new data through updateHotTopic and can handle the
 * title icon through setOnIconClickListener.
 */
package com.miui.miuibbs.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.widget.SimpleAdapter;
import com.miui.miuibbs.widget.SimpleListView;

public class HotTopicView extends FrameLayout {
    private SearchTitleView mTopicTitleView;
    private SimpleListView mHotTopicList;
    private HotTopicAdapter mHotTopicAdapter;
    public HotTopicView(Context context) {
        this(context, null);
    }
    public HotTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HotTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Runs from every constructor, so the title view, list and adapter exist before any public
     * method is called.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the inflated views to this frame; the ids looked up below
        // must exist in that layout.
        View container = inflater.inflate(R.layout.hot_topic_view, this);
        mTopicTitleView = (SearchTitleView) container.findViewById(R.id.search_recommend_topic_title);
        mTopicTitleView.setTitle(R.string.hot_topic);
        mTopicTitleView.setIcon(R.drawable.search_hot_update);
        mHotTopicList = (SimpleListView) container.findViewById(R.id.search_recommend_topic);
        mHotTopicAdapter = new HotTopicAdapter(getContext());
        mHotTopicList.setAdapter(mHotTopicAdapter);
        mHotTopicList.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
                // The position comes from the list, which draws from this same adapter, so it
                // indexes the current data.
                Topic topic = mHotTopicAdapter.getItem(position);
                ActionUtil.viewTopic(getContext(), topic.getTid(), null);
            }
        });
    }
    public void setOnIconClickListener(View.OnClickListener listener){
        mTopicTitleView.setOnIconClickListener(listener);
    }
    /**
     * The new array replaces the old items instead of adding to them. For example, calling this
     * with 3 topics after 5 leaves 3 rows.
     */
    public void updateHotTopic(Topic[] topics) {
        if (mHotTopicAdapter != null) {
            mHotTopicAdapter.clear();
            mHotTopicAdapter.addAll(topics);
        }
    }
    /**
     * Each getView call inflates a fresh row and sets only the subject text; no view is reused.
     */
    public static class HotTopicAdapter extends SimpleAdapter<Topic> {
        public HotTopicAdapter(Context context) {
            super(context);
        }
        @Override
        public View getView(ViewGroup parent, int position) {
            // attachToRoot is false, so the caller adds the returned view to parent.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_hot_topic_item, parent, false);
            Topic topic = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.search_hot_topic_textview);
            textView.setText(topic.getSubject());
            return view;
        }
    }
}
