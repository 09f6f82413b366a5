/*
 * Runs the screen for creating a circle. onCreate applies a white theme before the superclass
 * call, inflates the form, wires the action bar's submit button and prepares a
 * CircleManagerRequest in create mode with this activity as its callback. Tapping submit copies
 * the name and description text into the shared parameter map under the subject and message keys
 * and sends the create request. On a create-success callback it opens CircleCreateResultActivity
 * by explicit component and finishes; the other callbacks do nothing.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.TitleActionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleCreateActivity extends SwipeBaseActivity implements CircleManagerRequest.ResponseCallback {

    public static final String TAG = CircleCreateActivity.class.getSimpleName();
    public static final String SUBJECT = "subject";
    public static final String MESSAGE = "message";
    private TitleActionBar mActionBar;
    private TextView mCircleName;
    private TextView mCircleDescription;
    private CircleManagerRequest mCircleManagerRequest;
    /**
     * One map for the activity's whole life; each submit overwrites the same two keys.
     */
    private Map<String, String> mParams;

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Called before super.onCreate and setContentView so the theme is in place when the layout is
     * inflated.
     */
    private void changeTheme() {
        setTheme(R.style.AppCompatWhite);
        UiUtil.setMiuiStatusBarLightMode(getWindow() , true);
    }

    private void initActionBar() {
        setLeftTitleStyle(R.string.circle_title_createcircle);
        mActionBar = getTitleActionBar();


        mActionBar.setImageText(R.string.circle_title_submit);
        mActionBar.setImageTextColor(R.color.color_black_60);
        // The listener reads fields that initViews and initRequest assign later in onCreate; taps
        // only arrive after onCreate returns.
        mActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParams.put(SUBJECT , mCircleName.getText().toString());
                mParams.put(MESSAGE , mCircleDescription.getText().toString());
                mCircleManagerRequest.sendCreateCircleRequest(mParams);
            }
        });
    }

    private void initViews() {
        mCircleName = (TextView) findViewById(R.id.circle_create_name);
        mCircleDescription = (TextView) findViewById(R.id.circle_create_description);


    }

    private void initRequest() {
        mParams = new HashMap<>();
        mCircleManagerRequest = new CircleManagerRequest(getApplicationContext());
        mCircleManagerRequest.setResponseCallback(CircleCreateActivity.this);
        mCircleManagerRequest.setFromCreateCircle();
        mCircleManagerRequest.ensureCookie();

    }

    @Override
    public void onResponseSuccess(List<CircleTree> resultList) {

    }

    @Override
    public void onResponseFail(String desc) {

    }

    @Override
    public void onNetWorkNotAvailable() {

    }

    @Override
    public void onResponseCreateCircleSuccess() {
        Intent tIntent = new Intent();
        // Names the result screen by package and class-name strings rather than a class reference.
        ComponentName cpn = new ComponentName("com.miui.miuibbs" ,
                "com.miui.miuibbs.business.circle.circlemanager.CircleCreateResultActivity");
        tIntent.setComponent(cpn);
        startActivity(tIntent);
        // Removes the form from the back stack, so Back on the result screen skips it.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        initActionBar();
        initViews();
        initRequest();
    }
}
