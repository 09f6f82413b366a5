/*
 * Shows the signed-in user's prizes in a pull-to-refresh list that adds more entries as the user
 * scrolls to the bottom. After login, loadCookie fetches the cookies in an AsyncTask, then
 * getPrizeInfo sends a CookieRequest for the current page. mPrizeInfoListener parses the JSON with
 * Gson, updates the banner count and appends prizes through updateView. mPrizeRequest marks a
 * request in flight and page counts the pages already appended; a refresh resets both and clears
 * the list. The two buttons open the mission and credit market screens.
 */
package com.miui.miuibbs.myspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.PrizeInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;

import java.util.Map;

public class MyPrizeActivity extends SwipeBaseActivity implements View.OnClickListener, IRefreshView.OnRefreshListener, OnScrollEdgeListener {

    /**
     * Null until the cookie task finishes; getPrizeInfo sends nothing while it is null.
     */
    private Map<String, String> mCookie;
    private RequestQueue queue;

    private TextView mBannerText;

    private LoadCookieAsyncTask mLoadCookieTask;
    private RefreshListView mPrizeList;
    private PrizeAdapter mPrizeAdapter;

    /**
     * Next page number to request; starts at 0 and grows only after a reply that held prizes.
     */
    private int page = 0;
    /**
     * Non-null while a prize request is pending, which keeps scrolling and refresh from sending a
     * second one.
     */
    private CookieRequest mPrizeRequest;
    private Response.ErrorListener mPrizeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mPrizeRequest = null;
        }
    };
    private Response.Listener<String> mPrizeInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Clearing first lets the next scroll to the bottom request again even if parsing
            // below fails.
            mPrizeRequest = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    // The body is parsed twice: first the BaseResponse envelope, then, only if the
                    // envelope reports success, its data field as PrizeInfo.
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        PrizeInfo prizeInfos = gson.fromJson(baseResponse.data, PrizeInfo.class);
                        // A count of -1 leaves the banner text unchanged.
                        if (prizeInfos.getCount() != -1) {
                            mBannerText.setText(getString(R.string.info_prize_status, prizeInfos.getCount()));
                        }
                        // An empty or missing prize array keeps page where it is, so the next
                        // scroll asks for the same page again. After pages 0 and 1 have loaded,
                        // page is 2, and an empty reply to page 2 leaves it at 2.
                        if (prizeInfos.getPrizes() != null && prizeInfos.getPrizes().length > 0) {
                            updateView(prizeInfos.getPrizes());
                            page++;
                        }
                    }
                } catch (JsonParseException e) {
                    // Malformed JSON is only logged; the list and page stay as they were.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public String getTag() {
        return "MyPrizeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_prize);

        setTitle(R.string.my_prize);

        queue = ((BbsApplication) getApplicationContext()).getQueue();

        mBannerText = (TextView) findViewById(android.R.id.text1);
        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);

        mPrizeList = (RefreshListView) findViewById(android.R.id.list);
        mPrizeAdapter = new PrizeAdapter(this);
        mPrizeList.getRefreshableView().setAdapter(mPrizeAdapter);
        mPrizeList.getRefreshableView().setEmptyView(findViewById(R.id.empty_view));
        mPrizeList.setRefreshListener(this);
        mPrizeList.setOnScollEdgeListener(this);

        // The cookie and first page load here only once login is confirmed; otherwise they wait
        // for REQUEST_LOGIN to return RESULT_OK in onActivityResult.
        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // login request
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    loadCookie();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getPrizeInfo() {
        // Both guards make extra calls do nothing: before the cookie arrives, and while an earlier
        // page is still pending.
        if (mCookie != null && mPrizeRequest == null) {
            Map<String, String> params = UriUtil.queryBuilder().put("page", String.valueOf(page)).build();
            // A failed request only clears the pending request; it does not change the list or page.
            mPrizeRequest = new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/PRIZE"), params).toString(), mCookie, mPrizeInfoListener, mPrizeErrorListener);
            queue.add(mPrizeRequest);
        }
    }

    private void updateView(PrizeInfo.Prize[] prizes) {
        // The listener is set again for each page, replacing the previous one; it reads the
        // adapter at tap time, so it sees every appended prize.
        mPrizeList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prizes without an action URL do nothing when tapped.
                String actionUrl = mPrizeAdapter.getItem(position).getActionUrl();
                if (actionUrl != null) {
                    ActionUtil.viewUrl(MyPrizeActivity.this, actionUrl);
                }
            }
        });
        // Appends rather than replaces; only doRefreshInBackground clears the adapter.
        mPrizeAdapter.addAll(prizes);
    }

    private void loadCookie() {
        // A new cookie task starts only when Util.isAsyncTaskAvailable returns false for the
        // current task.
        if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    // The result is dropped if the task was cancelled or the activity is no longer
                    // available, so no request starts for a closing screen.
                    if (!isCancelled() && Util.isActivityAvailable(MyPrizeActivity.this)) {
                        mCookie = (Map<String, String>) o;
                        getPrizeInfo();
                    }
                }
            };
            mLoadCookieTask.execute(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                ActionUtil.viewMission(this);
                break;
            case android.R.id.button2:
                ActionUtil.viewCreditMarket(this);
                break;
        }
    }

    @Override
    public void doRefreshInBackground() {
        // The pending request is cancelled first, so a reply for an old page can't append to the
        // cleared list and getPrizeInfo is not blocked by it.
        if (mPrizeRequest != null) {
            mPrizeRequest.cancel();
            mPrizeRequest = null;
        }
        page = 0;
        mPrizeAdapter.clear();
        getPrizeInfo();
    }

    @Override
    public void onScrollHead() {

    }

    @Override
    public void onScrollFoot() {
        // Reaching the bottom fetches the next page; the in-flight guard in getPrizeInfo drops
        // repeated edge events.
        getPrizeInfo();
    }

    /**
     * Binds prizes to list_myspace_item_arrow_right rows showing name, description and icon.
     */
    public class PrizeAdapter extends ArrayAdapter<PrizeInfo.Prize> {
        public PrizeAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView != null) {
                itemView = convertView;
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_myspace_item_arrow_right, parent, false);
            }

            ViewHolder holder;
            // The holder is stored as the row's tag on first use, so a recycled row skips the view
            // lookups.
            if (itemView.getTag() != null) {
                holder = (ViewHolder) itemView.getTag();
            } else {
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            }

            PrizeInfo.Prize item = getItem(position);

            holder.title.setText(item.getName());
            holder.content.setText(item.getDescription());
            ImageUtils.loadImage(holder.icon, item.getIconUrl(), R.drawable.ic_mission_default);

            return itemView;
        }

        private class ViewHolder {
            public final TextView title;
            public final TextView content;
            public final ImageView icon;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(android.R.id.title);
                content = (TextView) view.findViewById(android.R.id.content);
                icon = (ImageView) view.findViewById(android.R.id.icon);
            }
        }
    }
}
