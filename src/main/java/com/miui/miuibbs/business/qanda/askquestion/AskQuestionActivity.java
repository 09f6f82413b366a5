/*
 * Hosts the question-composing fragment in the content pane and puts a custom action bar above it,
 * with a back-arrow area and a send button whose click handlers and label are supplied later
 * through the public setters. onCreate must run initActionBar before any setter is called, because
 * the setters use the views it caches. Every back press goes through showSaveDialogIfHasText,
 * which asks the fragment whether anything needs saving. If nothing does, the activity finishes.
 * Otherwise a dialog either saves the draft through the fragment or clears the stored draft and
 * reports RESULT_CANCELED before finishing.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;

public class AskQuestionActivity extends AppCompatBaseActivity {
    private final static String TAG = "AskQuestionActivity";

    private View vLeftArrayParent;
    private ImageView ivLeftArray;
    private AskQuestionFragment mFragment;
    private Button btnSend;
    private TextView tvLeftTitle;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        initActionBar();
        mFragment = AskQuestionFragment.newInstance();
        // commitAllowingStateLoss lets the fragment be placed even if the activity's state has
        // already been saved, at the cost of losing this transaction on restore.
        getFragmentManager().beginTransaction().replace(getContentPaneId(),
                mFragment).commitAllowingStateLoss();
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    /**
     * Assumes getSupportActionBar is non-null. It inflates the custom title view and caches the
     * back-arrow area and send button, which the setters below depend on.
     */
    private void initActionBar() {
        ActionBar tActionBar = getSupportActionBar();
        tActionBar.setCustomView(R.layout.action_q_and_a_title);
        View tActionCustomBarView = tActionBar.getCustomView();
        vLeftArrayParent = tActionCustomBarView.findViewById(android.R.id.home);
        ivLeftArray = (ImageView) tActionCustomBarView.findViewById(R.id.action_bar_icon);
        ivLeftArray.setImageResource(R.drawable.left_array_normal);
        btnSend = (Button) tActionCustomBarView.findViewById(R.id.btnSend);
        tvLeftTitle = (TextView) tActionCustomBarView.findViewById(R.id.tvLeftTitle);
        tvLeftTitle.setVisibility(View.VISIBLE);
        tvLeftTitle.setText(getString(R.string.publish_question));
        tvLeftTitle.setTextColor(getResources().getColor(R.color.color_black_60));
    }

    /**
     * Throws NullPointerException if called before onCreate has run initActionBar, because
     * vLeftArrayParent is still null then.
     */
    public void setLeftArrayOnClickListener(View.OnClickListener leftArrayOnClickListener) {
        vLeftArrayParent.setOnClickListener(leftArrayOnClickListener);
    }

    /**
     * Sets the send button's label from a string resource id and replaces any click listener set
     * before; the String overload below does the same with literal text.
     */
    public void setRightBtnOnClickListener(int strId, View.OnClickListener rightBtnOnClickListener) {
        btnSend.setText(strId);
        btnSend.setOnClickListener(rightBtnOnClickListener);
    }

    public void setRightBtnOnClickListener(String str, View.OnClickListener rightBtnOnClickListener) {
        btnSend.setText(str);
        btnSend.setOnClickListener(rightBtnOnClickListener);
    }

    /**
     * The fragment is attached to this container, so the id must exist in the
     * activity_content_pane layout.
     */
    public int getContentPaneId() {
        return R.id.content_pane;
    }

    /**
     * super.onBackPressed is not called, so finishing happens only inside the save check below.
     */
    @Override
    public void onBackPressed() {
        showSaveDialogIfHasText();
    }

    /**
     * Relies on mFragment, which is assigned in onCreate before any back press can occur.
     */
    void showSaveDialogIfHasText() {
        if (!mFragment.isNeedSave()) {
            finish();
        } else {
            String tTitle = getString(R.string.save_draft_hint);
            String tContent = getString(R.string.if_save);
            UiUtil.showMessageDialog(this, tTitle, tContent, R.string.save,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The draft is saved before finish so it is persisted while the
                            // fragment still exists; the result code is left unchanged on this
                            // path.
                            mFragment.saveDraft();
                            dialog.dismiss();
                            finish();
                        }
                    }, R.string.do_not_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing not to save deletes any previously stored draft, so the
                            // next visit starts empty, and tells the caller the question was
                            // cancelled.
                            PreferencesUtil.clearAskQuestionDraft(AskQuestionActivity.this);
                            setResult(RESULT_CANCELED);
                            dialog.dismiss();
                            finish();
                        }
                    });
        }
    }
}
