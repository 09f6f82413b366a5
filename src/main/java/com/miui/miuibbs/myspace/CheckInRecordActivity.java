/*
 * Shows the current month's check-ins as a grid. onCreate reads the signed state and the current
 * year and month, sets the month label and button text, then starts login or the cookie load. When
 * LoginCookieActivity has the cookie, onCookieLoaded requests that month's days, and the listener
 * refills the grid adapter. The bottom button only reports back to the caller and closes the
 * screen.
 */
package com.miui.miuibbs.myspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.CheckStatusInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Util;

import java.util.Calendar;
import java.util.Map;

/**
 * The check-ins of the current month, one cell per day. The "check" extra tells whether today is
 * already signed, which sets the bottom button's text; the button returns "check" = true.
 */
public class CheckInRecordActivity extends LoginCookieActivity implements View.OnClickListener {

    private TextView mMonthView;
    private TextView mBottomBtn;
    private DayAdapter mDayAdapter;
    /**
     * Taken only from the launching intent; the month reply never changes it.
     */
    private boolean mChecked;
    private int mYear;
    private int mMonth;

    /**
     * Volley delivers this on the main thread. A blank reply, a non-zero error code or unparsable
     * JSON leaves the grid as it was.
     */
    private Response.Listener<String> mMonthInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        // data is read as a JSON array of day entries; Gson gives null for absent
                        // data, and the grid is then left empty by the clear below.
                        CheckStatusInfo.WeekSignInfo[] days = gson.fromJson(baseResponse.data,
                                CheckStatusInfo.WeekSignInfo[].class);
                        // Clearing first makes each reply replace the previous days instead of
                        // adding to them; ArrayAdapter notifies the grid on each change.
                        mDayAdapter.clear();
                        if (days != null) {
                            mDayAdapter.addAll(days);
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
        return "CheckInRecordActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_record);
        setTitle(R.string.check_in_title);

        // Defaults to false, so a caller that sends no extra gets the check-in-now text.
        mChecked = getIntent().getBooleanExtra("check", false);

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding FormatUtil.CALENDER_MONTH_SHIFT gives the month
        // number that both the label and the request's month parameter use.
        mMonth = calendar.get(Calendar.MONTH) + FormatUtil.CALENDER_MONTH_SHIFT;

        mMonthView = (TextView) findViewById(R.id.month);
        mMonthView.setText(FormatUtil.formateMonth(this, mYear, mMonth));

        GridView grid = (GridView) findViewById(R.id.grid_view);
        mDayAdapter = new DayAdapter(this);
        grid.setAdapter(mDayAdapter);

        mBottomBtn = (TextView) findViewById(R.id.bottom_btn);
        mBottomBtn.setText(mChecked ? R.string.checked_in : R.string.check_in_now);
        mBottomBtn.setOnClickListener(this);

        // When this check fails, the cookie is loaded later from
        // LoginCookieActivity.onActivityResult, once the login returns RESULT_OK.
        if (Util.ensureLogin(this)) {
            loadCookie();
        }
    }

    @Override
    protected void onCookieLoaded() {
        // Year and month are the ones fixed in onCreate, so a screen left open past the month's
        // end still asks for the month it shows.
        Map<String, String> params = UriUtil.queryBuilder()
                .put("year", String.valueOf(mYear))
                .put("month", String.valueOf(mMonth))
                .build();
        // The error listener is null, so a failed request changes nothing on screen.
        queue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.CHECK_IN_MONTH_INFO),
                params).toString(), mCookie, mMonthInfoListener, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn:
                // The caller replays a tap on its check-in card: it signs in, or shows the prize
                // when today is already signed.
                setResult(RESULT_OK, new Intent().putExtra("check", true));
                finish();
                break;
        }
    }

    /**
     * Day cells: the day's reward in a circle, filled when the day is signed, and the date below.
     */
    private class DayAdapter extends ArrayAdapter<CheckStatusInfo.WeekSignInfo> {

        public DayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored. The signed styling
            // below is only ever applied, never reset, so a reused cell would keep it.
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.grid_item_check_in_week, parent, false);
            CheckStatusInfo.WeekSignInfo info = getItem(position);

            TextView prize = (TextView) itemView.findViewById(R.id.circle_textview);
            ImageView crown = (ImageView) itemView.findViewById(R.id.crown);
            // A rich value of "0" shows the credit reward without the crown. Any other rich value,
            // null included, is shown itself with the crown.
            if ("0".equals(info.getRich())) {
                prize.setText(getString(R.string.add_num, info.getCredit()));
                crown.setVisibility(View.GONE);
            } else {
                prize.setText(getString(R.string.add_num, info.getRich()));
                crown.setVisibility(View.VISIBLE);
            }
            // Only a sign value of "1" fills the circle; other values keep the layout's default
            // circle and text color.
            if ("1".equals(info.getSign())) {
                prize.setBackgroundResource(R.drawable.solid_blue_circle);
                prize.setTextColor(getResources().getColor(R.color.white));
            }
            ((TextView) itemView.findViewById(R.id.data)).setText(info.getDate());
            // The connecting line of the shared week item layout is hidden in this grid.
            itemView.findViewById(R.id.line).setVisibility(View.GONE);
            return itemView;
        }
    }
}
