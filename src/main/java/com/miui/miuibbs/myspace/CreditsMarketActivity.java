/*
 * Shows the credit market after login. onCreate wires the wealth label, two banner images, and a
 * list and a grid that share one item-click listener, then loadCookie leads to onCookieLoaded,
 * which requests the market data. The reply listener unwraps the envelope and hands the data to
 * updateView. updateView stores it in mMarketInfo and refills every view. Banner taps read their
 * URLs from that stored copy, so they do nothing until a reply has arrived.
 */
package com.miui.miuibbs.myspace;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.CreditMarketInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.NoScrollGridView;
import com.miui.miuibbs.widget.NoScrollListView;

/**
 * The credit market: the user's wealth, two banners, a list of activities and a grid of prizes.
 * Every banner, row and cell opens its URL.
 */
public class CreditsMarketActivity extends LoginCookieActivity implements View.OnClickListener {

    private TextView mWealthView;
    private ImageView mLeftBanner;
    private ImageView mRightBanner;
    /**
     * Two EntryAdapter instances that differ only in item layout: one for the list rows, one for
     * the grid cells.
     */
    private EntryAdapter mListAdapter;
    private EntryAdapter mGridAdapter;
    /**
     * Null until the first successful reply; onClick returns early while it is null.
     */
    private CreditMarketInfo mMarketInfo;

    /**
     * Blank replies, non-zero error codes, null data and JSON parse errors all leave the screen as
     * it was.
     */
    private Response.Listener<String> mMarketInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        CreditMarketInfo info = gson.fromJson(baseResponse.data, CreditMarketInfo.class);
                        if (info != null) {
                            updateView(info);
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public String getTag() {
        return "CreditsMarketActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_market);
        setTitle(R.string.credits_market);

        mWealthView = (TextView) findViewById(R.id.wealth);
        mLeftBanner = (ImageView) findViewById(R.id.ivLeft);
        mLeftBanner.setOnClickListener(this);
        mRightBanner = (ImageView) findViewById(R.id.ivRight);
        mRightBanner.setOnClickListener(this);

        NoScrollListView list = (NoScrollListView) findViewById(android.R.id.list);
        mListAdapter = new EntryAdapter(this, R.layout.credits_market_list_item);
        list.setAdapter(mListAdapter);
        list.setOnItemClickListener(mEntryClickListener);

        NoScrollGridView grid = (NoScrollGridView) findViewById(R.id.grid_view);
        mGridAdapter = new EntryAdapter(this, R.layout.credits_market_grid_item);
        grid.setAdapter(mGridAdapter);
        grid.setOnItemClickListener(mEntryClickListener);

        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }

    /**
     * getItemAtPosition asks whichever adapter the tapped view uses, so this one listener serves
     * both the list and the grid. Entries with a null or empty URL ignore the tap.
     */
    private AdapterView.OnItemClickListener mEntryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CreditMarketInfo.ActivityEntry entry = (CreditMarketInfo.ActivityEntry) parent.getItemAtPosition(position);
            if (entry != null && !TextUtils.isEmpty(entry.getUrl())) {
                ActionUtil.viewUrl(CreditsMarketActivity.this, entry.getUrl());
            }
        }
    };

    @Override
    protected void onCookieLoaded() {
        // The request has no query parameters; only the cookie goes with it.
        queue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.CREDIT_MARKET)).toString(),
                mCookie, mMarketInfoListener, null));
    }

    private void updateView(CreditMarketInfo info) {
        mMarketInfo = info;
        // String.valueOf sets the text from the value whatever its type; an int handed straight to
        // setText would be read as a resource id.
        mWealthView.setText(String.valueOf(info.getWealth()));
        // A reply without a banner keeps that banner's placeholder.
        try {
            ImageUtils.loadImage(mLeftBanner, info.getLeftBannerImg(), R.drawable.loading_placeholder);
        } catch (NullPointerException e) {
            mLeftBanner.setImageResource(R.drawable.loading_placeholder);
        }
        try {
            ImageUtils.loadImage(mRightBanner, info.getRightBannerImg(), R.drawable.loading_placeholder);
        } catch (NullPointerException e) {
            mRightBanner.setImageResource(R.drawable.loading_placeholder);
        }
        // Clearing first makes each reply replace the previous entries; a null list from the reply
        // leaves that view empty.
        mListAdapter.clear();
        if (info.getEntryList() != null) {
            mListAdapter.addAll(info.getEntryList());
        }
        mGridAdapter.clear();
        if (info.getEntryGrid() != null) {
            mGridAdapter.addAll(info.getEntryGrid());
        }
    }

    @Override
    public void onClick(View v) {
        // Before the first reply there is no URL to open.
        if (mMarketInfo == null) {
            return;
        }
        String url = null;
        try {
            switch (v.getId()) {
                case R.id.ivLeft:
                    url = mMarketInfo.getLeftBannerUrl();
                    break;
                case R.id.ivRight:
                    url = mMarketInfo.getRightBannerUrl();
                    break;
            }
        } catch (NullPointerException e) {
            // no such banner in the reply
        }
        // Also covers a click from any view other than the two banners, since url then stays null.
        if (!TextUtils.isEmpty(url)) {
            ActionUtil.viewUrl(this, url);
        }
    }

    /**
     * Activity entries: the picture (the cover, or the icon when there is none), the name, the
     * cost and, where the layout has them, the instruction and the status.
     */
    private static class EntryAdapter extends ArrayAdapter<CreditMarketInfo.ActivityEntry> {
        private final int mLayoutId;

        public EntryAdapter(Context context, int layoutId) {
            // Resource 0 is passed because getView inflates mLayoutId itself, so the superclass
            // never inflates anything.
            super(context, 0);
            mLayoutId = layoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused safely because every field below is set again for each entry.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            CreditMarketInfo.ActivityEntry entry = getItem(position);
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the icon.
            String image = TextUtils.isEmpty(entry.getCover()) ? entry.getIcon() : entry.getCover();
            ImageUtils.loadImage((ImageView) view.findViewById(R.id.image), image, R.drawable.loading_placeholder);
            ((TextView) view.findViewById(android.R.id.title)).setText(entry.getName());
            ((TextView) view.findViewById(R.id.count)).setText(entry.getCost());
            TextView description = (TextView) view.findViewById(R.id.description);
            if (description != null) {
                description.setText(entry.getInstruction());
            }
            TextView status = (TextView) view.findViewById(R.id.status);
            if (status != null) {
                status.setText(entry.getStatus());
            }
            return view;
        }
    }
}
