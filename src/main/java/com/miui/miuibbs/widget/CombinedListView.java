/*
 * Search result container that inflates combined_listview into itself: a top slot, a float slot, a
 * RecyclerView list and a progress view. A scroll listener calls the OnScrollEdgeListener when the
 * last item is reached, at most once per second. A data observer swaps between the progress view
 * and the list depending on whether the adapter is empty.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.search.SearchRecyclerAdapter;

/**
 * for search
 */
public class CombinedListView extends FrameLayout {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OnScrollEdgeListener mListener;
    private SearchRecyclerAdapter mAdapter;
    private View mProgress;
    private ViewGroup mTopView;
    private ViewGroup mFloatView;

    public CombinedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CombinedListView(Context context) {
        this(context, null);
    }

    public CombinedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.combined_listview, this);

        mTopView = (ViewGroup) view.findViewById(R.id.top_view);
        mFloatView = (ViewGroup) view.findViewById(R.id.float_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Checked on each scroll state change. With 20 items, the callback fires once the last
        // visible position reaches 19, and fires again only after more than 1000 ms have passed.
        // lastUpdateTime starts at 0, so the first time the end is reached always fires.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mAdapter != null) {
                    long curTime = System.currentTimeMillis();
                    int last = mAdapter.getItemCount();
                    if (curTime - lastUpdateTime > 1000 && mListener != null
                            && mLayoutManager.findLastVisibleItemPosition() >= last - 1) {
                        mListener.onScrollFoot();
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }
        });

        mProgress = view.findViewById(R.id.combined_list_progress);
    }

    public void addTopView(View v) {
        mTopView.addView(v);
    }

    public void addFloatView(View v) {
        mFloatView.addView(v);
    }

    /**
     * The adapter must be a SearchRecyclerAdapter, or the cast throws. A null adapter is ignored
     * and leaves the previous one in place.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
            mAdapter = (SearchRecyclerAdapter) adapter;
            mAdapter.registerAdapterDataObserver(mEmptyObserver);
        }
    }

    public void setOnScrollChangedListener(OnScrollEdgeListener listener) {
        mListener = listener;
    }

    public int getFirstVisiblePosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    public void setSelection(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Time of the last onScrollFoot call in milliseconds, used for the one-second throttle.
     */
    private long lastUpdateTime = 0;

    private RecyclerView.AdapterDataObserver mEmptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mAdapter != null && mProgress != null) {
                final boolean empty = ((mAdapter == null) || mAdapter.getItemCount() == 0);
                mProgress.setVisibility(empty ? VISIBLE : GONE);
                mRecyclerView.setVisibility(empty ? GONE : VISIBLE);
            }
        }
    };
}
