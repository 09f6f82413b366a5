/*
 * Shows hot search words as colored chips under a title in the search screen. init inflates the
 * layout and binds a HotWordAdapter to a HorizontalFallWaterLayout. Chip clicks are not handled
 * here: the owner sets the click listener and can read words back through getHotWordAdapter. The
 * adapter gives each chip a background and a stroke color, cycling through four pairs by position.
 */
package com.miui.miuibbs.search.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.utility.ShapeBuilder;
import com.miui.miuibbs.widget.HorizontalFallWaterLayout;
import com.miui.miuibbs.widget.SimpleAdapter;
import com.miui.miuibbs.widget.SimpleListView;

public class HotWordView extends FrameLayout {
    private SearchTitleView mWordTitleView;
    private HorizontalFallWaterLayout mWordLayout;
    private HotWordAdapter mHotWordAdapter;

    public HotWordView(Context context) {
        this(context, null);
    }

    public HotWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View container = inflater.inflate(R.layout.hot_word_view, this);
        mWordTitleView = (SearchTitleView) container.findViewById(R.id.search_recommend_word_title);
        mWordTitleView.setTitle(R.string.hot_word);
        mWordTitleView.setIcon(R.drawable.search_hot_update);
        mWordLayout = (HorizontalFallWaterLayout) container.findViewById(R.id.search_recommend_word);
        mHotWordAdapter = new HotWordAdapter(getContext());
        mWordLayout.setAdapter(mHotWordAdapter);
    }

    /**
     * Lets a click listener map a position back to its word.
     */
    public HotWordAdapter getHotWordAdapter() {
        return mHotWordAdapter;
    }

    public void setOnIconClickListener(View.OnClickListener listener){
        mWordTitleView.setOnIconClickListener(listener);
    }

    /**
     * No default click action is installed in init, so chips do nothing until this is called.
     */
    public void setOnItemClickListener(SimpleListView.OnItemClickListener listener){
        mWordLayout.setOnItemClickListener(listener);
    }

    /**
     * Clears first, so the new words fully replace the old list.
     */
    public void updateHotWord(String[] words) {
        if (mHotWordAdapter != null) {
            mHotWordAdapter.clear();
            mHotWordAdapter.addAll(words);
        }
    }

    public static class HotWordAdapter extends SimpleAdapter<String> {
        /**
         * The two arrays are paired by index. Both are read with an index taken modulo
         * WORDS_BG_COLOR.length, so they must stay the same length.
         */
        private static final int[] WORDS_BG_COLOR = { R.color.word_bg_gray, R.color.word_bg_yellow,
                R.color.word_bg_green, R.color.word_bg_red };
        private static final int[] WORDS_STROKE_COLOR = { R.color.word_stroke_gray, R.color.word_stroke_yellow,
                R.color.word_stroke_green, R.color.word_stroke_red };

        /**
         * Pixel size read once from resources when the adapter is built, then used for every
         * chip's stroke.
         */
        private int mStrokeWidth;

        public HotWordAdapter(Context context) {
            super(context);

            mStrokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.small_btn_stroke_width);
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_hot_word_view, parent, false);
            String word = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.search_hot_word_textview);
            textView.setText(word);

            // Colors repeat every four items. For example, position 5 gives 5 % 4 = 1, the yellow
            // background with the yellow stroke, and position 8 gives 0, gray.
            int i = position % WORDS_BG_COLOR.length;
            // Each chip gets its own new drawable built from the shared rectangle shape, so one
            // chip's colors never change another's.
            Drawable drawable = new ShapeBuilder(getContext(), R.drawable.small_black_stroke_rectangle)
                    .setSolidColor(WORDS_BG_COLOR[i])
                    .setStrokeColor(mStrokeWidth, WORDS_STROKE_COLOR[i]).create();
            textView.setBackgroundDrawable(drawable);
            return view;
        }
    }
}
