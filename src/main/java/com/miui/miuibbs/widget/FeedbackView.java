/*
 * Shows the details of one submitted feedback entry: phone model, version, stage, probability,
 * description and retest text. The text views are bound in onFinishInflate; initFeedbackOptions
 * supplies the select options that turn stored values into display text, and setFeedback supplies
 * the entry. Both calls end in setOptions, which fills the views only once the entry and all four
 * options are present, so the two calls may come in either order.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.provider.option.FeedbackOption;
import com.miui.miuibbs.provider.option.FeedbackSelectOption;

import java.util.Map;

public class FeedbackView extends LinearLayout {
    private TextView mPhoneModel;
    private TextView mVersion;
    private TextView mRomVersion;
    private TextView mProbability;
    private TextView mDescription;
    private TextView mRetest;

    private Feedback mFeedback;

    private Map<Integer, FeedbackOption> mFeedbackOptions;

    private FeedbackSelectOption mPhoneModelOption;
    private FeedbackSelectOption mVersionOption;
    private FeedbackSelectOption mRomVersionOption;
    private FeedbackSelectOption mProbabilityOption;

    public FeedbackView(Context context) {
        super(context);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPhoneModel = (TextView) findViewById(R.id.phone_model);
        mVersion = (TextView) findViewById(R.id.version);
        mRomVersion = (TextView) findViewById(R.id.stage);
        mProbability = (TextView) findViewById(R.id.probability);
        mDescription = (TextView) findViewById(R.id.description);
        mRetest = (TextView) findViewById(R.id.retest);
    }

    /**
     * A null map is ignored and keeps the options already set. Each option field is only assigned
     * when its key is present, so a later map lacking a key leaves the earlier option for that key
     * in place. Options under these keys must be FeedbackSelectOption or the cast throws.
     */
    public void initFeedbackOptions(Map<Integer, FeedbackOption> feedbackOptions) {
        if (feedbackOptions == null) {
            return;
        }
        mFeedbackOptions = feedbackOptions;

        if (mFeedbackOptions.containsKey(69)) {
            mPhoneModelOption = (FeedbackSelectOption) mFeedbackOptions.
                    get(69);
        }
        if (mFeedbackOptions.containsKey(70)) {
            mVersionOption = (FeedbackSelectOption) mFeedbackOptions.get(70);
        }
        if (mFeedbackOptions.containsKey(FeedbackOption.PROBABILITY)) {
            mProbabilityOption = (FeedbackSelectOption) mFeedbackOptions.
                    get(FeedbackOption.PROBABILITY);
        }
        if (mFeedbackOptions.containsKey(FeedbackOption.STAGE)) {
            mRomVersionOption = (FeedbackSelectOption) mFeedbackOptions.get(FeedbackOption.STAGE);
        }
        setOptions();
    }

    public void setFeedback(Feedback feedback) {
        mFeedback = feedback;
        setOptions();
    }

    /**
     * Until every field checked here is set, the views keep their current text. The entry's
     * options map is keyed by the decimal string of the same integer keys, so key 69 is read as
     * "69"; the four select values go through FeedbackSelectOption.get with each option's items,
     * while description and retest are shown as stored.
     */
    private void setOptions() {
        if (mFeedback != null && mPhoneModelOption != null && mVersionOption != null
                && mProbabilityOption != null && mRomVersionOption != null) {
            String phoneName = FeedbackSelectOption.get(mPhoneModelOption.items,
                    mFeedback.options.get(String.valueOf(69)));
            String version = FeedbackSelectOption.get(mVersionOption.items,
                    mFeedback.options.get(String.valueOf(70)));
            String romVersion = FeedbackSelectOption.get(mRomVersionOption.items,
                    mFeedback.options.get(String.valueOf(FeedbackOption.STAGE)));
            String probability = FeedbackSelectOption.get(mProbabilityOption.items,
                    mFeedback.options.get(String.valueOf(FeedbackOption.PROBABILITY)));

            mPhoneModel.setText(phoneName);
            mVersion.setText(version);
            mRomVersion.setText(romVersion);
            mProbability.setText(probability);
            mDescription.setText(mFeedback.options.get(String.
                    valueOf(FeedbackOption.BUG_DESCRIPTION)));
            mRetest.setText(mFeedback.options.get(String.
                    valueOf(FeedbackOption.BUG_RETEST)));
        }
    }
}
