/*
 * Lets the user pick a location one level at a time, from level 1 to level 3, and returns the
 * chosen names to the caller. Each tap records the chosen name and requests the children of that
 * name for the next level. The shared Locations list is replaced by each successful response and
 * shown through one ArrayAdapter. After a choice at the last level, the collected names are
 * returned with RESULT_OK and the activity finishes.
 */
package com.miui.miuibbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SetLocationActivity extends BaseActivity {

    public static final String TAG = SetLocationActivity.class.getSimpleName();
    public static final String LOCATION_RESULT = "locationResult";
    /**
     * Parent sent with the level-1 request, which has no real parent.
     */
    private static final String LocationDefaultValue = " ";
    private static final int minLocationLevel = 1;
    private static final int maxLocationLevel = 3;
    /**
     * Backs mArrayAdapter, so it is cleared and refilled in place rather than replaced; result
     * collects one chosen name per level, in order.
     */
    private ArrayList<String> Locations = new ArrayList<String>();
    private ArrayList<String> result = new ArrayList<String>();
    private RequestQueue queue;
    private int mLocationLevel = minLocationLevel;
    private ListView mListView;
    private TextView mTextView;
    private ArrayAdapter<String> mArrayAdapter;
    private TitleActionBar mActionBar;
    private Response.Listener<String> mGetLocationDataResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // An empty body, a response that is not successful, or JSON that fails to parse leaves
            // the current list untouched, and no error listener is registered.
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                try {
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        String[] results = gson.fromJson(baseResponse.data, String[].class);
                        Locations.clear();
                        Locations.addAll(Arrays.asList(results));
                        // At level 1 the adapter is attached for the first time; later levels only
                        // notify it of the refilled list.
                        if (mLocationLevel == minLocationLevel) {
                            mListView.setAdapter(mArrayAdapter);
                        } else {
                            mArrayAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        mActionBar = new TitleActionBar(getActionBar());
        mActionBar.setTitle(R.string.title_activity_set_location);
        queue = ((BbsApplication) getApplicationContext()).getQueue();
        // The request is queued before mListView and mArrayAdapter are assigned. This relies on
        // Volley delivering responses on the main thread, which cannot happen until onCreate
        // returns.
        getLocationOptions(LocationDefaultValue, mLocationLevel);
        mListView = (ListView) findViewById(android.R.id.list);
        mTextView = (TextView) findViewById(android.R.id.title);
        mArrayAdapter = new ArrayAdapter<String>(this, R.layout.location_item_layout, Locations);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trace: a tap at level 1 moves to level 2, requests the children of A and stores
                // [A]. A tap at level 2 stores [A, B]. A tap at level 3 pushes the level to 4,
                // adds C and returns [A, B, C].
                mLocationLevel++;
                if (mLocationLevel > maxLocationLevel) {
                    result.add(Locations.get(position));
                    // The launching intent is reused as the result intent, so it carries its
                    // original extras along with the list.
                    getIntent().putStringArrayListExtra(LOCATION_RESULT, result);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    return;
                }
                mTextView.setText(Locations.get(position));
                getLocationOptions(Locations.get(position), mLocationLevel);
                result.add(Locations.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing uses TAG as the page name, and the matching end call in onPause keeps start
        // and end paired per visible period.
        MiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    public void onPause()  {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    private void getLocationOptions(String parent, int level) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parent", parent);
        params.put("level", String.valueOf(level));
        String url = UriUtil.buildUri("/app2/user/profile/locationOptions", params).toString();
        CookieRequest cookieRequest = new CookieRequest(url, null, mGetLocationDataResponseListener, null);
        queue.add(cookieRequest);
    }
}
