/*
 * Shows one mission, whose id comes from the launching intent's "mission_id" extra, and lets the
 * user act on it with a single button. onCreate starts an asynchronous cookie load. Both network
 * methods do nothing until that cookie map is stored, so on first launch the mission fetch comes
 * from the cookie task's completion, and onResume only re-fetches on later resumes. A fetched
 * BaseResponse is parsed a second time into a MissionInfo, and updateView fills the views from it
 * and records its status. A button press POSTs the id and that status; on success the info is
 * fetched again and the mission loader reloads remotely.
 */
package com.miui.miuibbs.myspace;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.MissionInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.provider.utility.MissionLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.CircleBorderTransform;
import com.miui.miuibbs.widget.MissionSegmentLinearView;

import java.util.Map;

public class MissionInfoActivity extends SwipeBaseActivity implements
        LoaderManager.LoaderCallbacks<Object> {
    /**
     * Loader id passed to initLoader and matched in onCreateLoader.
     */
    private static final int MY_MISSION_LOADER = 0;
    private TextView nameText;
    private TextView statusText;
    private View prizeView;
    private TextView prizeText;
    private View conditionView;
    private TextView conditionText;
    private View limitView;
    private TextView limitText;
    private View instructionView;
    private MissionSegmentLinearView instructionContent;
    private Button button;

    /**
     * Status from the last rendered MissionInfo (0 to 3 are handled). It stays 0 until the first
     * response. The click handler reads it to pick an action, updateMission sends it, and the
     * update listener reads it to pick a toast.
     */
    private int status;
    private String mMissionId;
    private RequestQueue queue;
    /**
     * Null until the cookie task finishes; updateMission and getMissionInfo skip their request
     * while it is null.
     */
    private Map<String, String> mCookie;

    private LoadCookieAsyncTask mLoadCookieTask;
    private MissionLoader mMissionLoader;

    private ImageView missionIcon;

    /**
     * Handles the POST reply. A success shows a toast only for status 0 (mission received) or 2
     * (prize received); any other status skips the toast but still refreshes.
     */
    private Response.Listener<String> mUpdateMissionListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(result,
                            BaseResponse.class);

                    if (response.isSuccess()) {
                        if (status == 0) {
                            UiUtil.showToast(MissionInfoActivity.this,
                                    getString(R.string.recieve_mission_success));
                        } else if (status == 2) {
                            UiUtil.showToast(MissionInfoActivity.this,
                                    getString(R.string.recieve_prize_success));
                        }

                        // Re-fetches so the labels and button reflect the status the server now
                        // holds.
                        getMissionInfo(mMissionId);

                        if (mMissionLoader != null) {
                            mMissionLoader.remoteLoad();
                        }
                    } else {
                        UiUtil.showToast(MissionInfoActivity.this, getString(R.string.info_mission_update_failed));
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Handles the GET reply. Its data field is parsed again into a MissionInfo. A reply that is
     * not a success leaves the screen unchanged.
     */
    private Response.Listener<String> mGetMissionListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(result,
                            BaseResponse.class);

                    if (response.isSuccess()) {
                        final MissionInfo missionInfo = gson.fromJson(
                                response.data, MissionInfo.class);

                        // The reply can arrive after the activity has gone, so the views are
                        // touched only while it is still available.
                        if (Util.isActivityAvailable(MissionInfoActivity.this)) {
                            updateView(missionInfo);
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
        return "MissionInfoActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_info);
        queue = ((BbsApplication) getApplicationContext()).getQueue();
        setTitle(R.string.title_activity_mission_info);
        initView();

        mMissionId = getIntent().getStringExtra("mission_id");

        loadCookie();

        // The cast holds because onCreateLoader builds a MissionLoader for this id. The reference
        // is kept so a successful update can call remoteLoad.
        mMissionLoader = (MissionLoader) getLoaderManager().initLoader(
                MY_MISSION_LOADER, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches each time the screen returns, for example after a URL opened by the button.
        // It is a no-op until the cookie has loaded.
        getMissionInfo(mMissionId);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending icon load so it does not complete into the views of a destroyed
        // activity.
        if (missionIcon != null) {
            UiUtil.cancelImageLoad(missionIcon);
        }
        super.onDestroy();
    }

    private void initView() {
        missionIcon = (ImageView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.mission_name);
        statusText = (TextView) findViewById(R.id.mission_status);
        prizeView = findViewById(R.id.view_prize);
        prizeText = (TextView) prizeView.findViewById(R.id.message_prize);
        conditionView = findViewById(R.id.view_condition);
        conditionText = (TextView) conditionView
                .findViewById(R.id.message_condition);
        limitView = findViewById(R.id.view_limit);
        limitText = (TextView) limitView.findViewById(R.id.message_limit);
        instructionView = findViewById(R.id.view_instruction);
        instructionContent = (MissionSegmentLinearView) instructionView.findViewById(R.id.instruction_content);
        button = (Button) findViewById(android.R.id.button1);
    }

    /**
     * Renders a MissionInfo and chooses the button style by status. For example, status 3 gives a
     * gray, unclickable button and shows the "complete" label. statusText is only made visible
     * here, never hidden again.
     */
    private void updateView(final MissionInfo missionInfo) {
        nameText.setText(missionInfo.getName());
        prizeText.setText(missionInfo.getPrize());
        conditionText.setText(missionInfo.getCondition());
        limitText.setText(missionInfo.getCycle());
        instructionContent.fillSegment(missionInfo.getInstruction());
        button.setText(missionInfo.getStatusWord());

        ImageUtils.loadTransformImage(missionIcon, missionInfo.getIconUrl(), R.drawable.ic_mission_default, new CircleBorderTransform(this));

        // Stored in the field rather than a local, so the click handler and the update listener
        // both see the most recent status.
        status = missionInfo.getStatus();

        switch (status) {
        case 0:
            button.setBackgroundResource(R.drawable.btn_bg_single_blue);
            break;
        case 1:
            button.setBackgroundResource(R.drawable.btn_bg_single_blue_grey);
            break;
        case 2:
            button.setBackgroundResource(R.drawable.btn_bg_single_green);
            break;
        case 3:
            button.setBackgroundResource(R.drawable.btn_bg_single_gray);
            button.setClickable(false);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.mission_status_complete));
            break;
        }

        // Each call replaces the previous listener, so the URL used comes from the latest
        // MissionInfo.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (status) {
                case 0:
                    updateMission();
                    break;
                case 1:
                    if (!TextUtils.isEmpty(missionInfo.getUrl()))
                        ActionUtil.viewUrl(MissionInfoActivity.this, missionInfo.getUrl());
                    break;
                // Status 2 opens the mission URL when there is one; otherwise it POSTs the update
                // to claim the prize.
                case 2:
                    if(!TextUtils.isEmpty(missionInfo.getUrl()))
                        ActionUtil.viewUrl(MissionInfoActivity.this, missionInfo.getUrl());
                    else
                        updateMission();
                    break;
                }
            }
        });
        // Needed after setOnClickListener, which makes a view clickable again. Without it a
        // status-3 button would still receive clicks.
        button.setClickable(status != 3);
    }

    private void updateMission() {
        if (mCookie != null) {
            // Form body with "id" and the current status, sent as a POST.
            Map<String, String> bodyParams = UriUtil.queryBuilder().put(
                    "id", mMissionId).put("status",
                    String.valueOf(status)).build();

            queue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(
                    ApiManager.getInstance().getPath(
                            "Path2/CHANGE_MISSION_STATUS")).toString(),
                    bodyParams, mCookie, mUpdateMissionListener, null));
        }
    }

    private void getMissionInfo(String missionId) {
        if (mCookie != null) {
            // Mission id is sent as the "id" query parameter of a GET.
            Map<String, String> params = UriUtil.queryBuilder()
                    .put("id", missionId).build();

            queue.add(new CookieRequest(UriUtil.buildUri(
                    ApiManager.getInstance().getPath("Path2/GET_MISSION_INFO"),
                    params).toString(), mCookie, mGetMissionListener, null));
        }
    }

    private void loadCookie() {
        // Starts a new task only when no existing one is usable, so repeated calls do not load the
        // cookie twice.
        if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object result) {
                    // Ignores the result when the task was cancelled or the activity is gone.
                    // Otherwise it stores the cookie and issues the first mission fetch.
                    if (!isCancelled()) {
                        if (Util.isActivityAvailable(MissionInfoActivity.this)) {
                            mCookie = (Map<String, String>) result;
                            getMissionInfo(mMissionId);
                        }
                    }
                };
            };
            mLoadCookieTask.execute(MissionInfoActivity.this);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any id other than MY_MISSION_LOADER yields null.
        Loader<Object> loader = null;

        switch (id) {
        case MY_MISSION_LOADER: {
            loader = new MissionLoader(this);
            break;
        }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
