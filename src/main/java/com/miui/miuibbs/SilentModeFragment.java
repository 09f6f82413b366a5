/*
 * Loads the preferences from XML and reacts in two places: the switch's change listener and clicks
 * on the two time rows. PushManager stores the times as strings; FormatUtil.parseDate turns one
 * into an [hour, minute] array for the picker and the summaries, and turns the picked hour and
 * minute back into the stored form. After each change, updateSilentMode is called on PushManager
 * and updateTimeViews refreshes the rows' enabled state and summaries.
 */
package com.miui.miuibbs;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.utility.PushManager;
import com.miui.miuibbs.widget.BasePreferenceFragment;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Locale;

/**
 * Silent mode: a switch and the start and end of the daily window in which no push arrives. Each
 * change is stored through PushManager and applied to the push client at once.
 */
public class SilentModeFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    public static final String TAG = "SilentModeFragment";

    private CheckBoxPreference mSilentEnable;
    private Preference mStartTime;
    private Preference mEndTime;

    public static SilentModeFragment newInstance() {
        return new SilentModeFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_silent_mode);
        // The rows are looked up by PushManager's key constants, so the XML must use the same keys
        // or these fields are null.
        mSilentEnable = (CheckBoxPreference) findPreference(PushManager.KEY_SILENT_MODEL_ENABLE);
        mStartTime = findPreference(PushManager.KEY_START_TIME);
        mEndTime = findPreference(PushManager.KEY_END_TIME);
        mSilentEnable.setOnPreferenceChangeListener(this);
        // The rows start in step with the stored switch state.
        updateTimeViews(mSilentEnable.isChecked());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_silent_mode);
    }

    @Override
    public void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A CheckBoxPreference always reports its new value as a Boolean.
        final boolean enable = (Boolean) newValue;
        // The new value is stored after this returns, so the push client is updated afterwards.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    PushManager.getInstance(getActivity()).updateSilentMode();
                    updateTimeViews(enable);
                }
            }
        });
        // Returning true accepts the change so the box updates.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks on either time row are consumed here and open the picker for that row's key.
        if (preference == mStartTime || preference == mEndTime) {
            pickTime(preference.getKey());
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void pickTime(final String key) {
        final PushManager pushManager = PushManager.getInstance(getActivity());
        // The picker opens at the stored time for that key, index 0 being the hour and index 1 the
        // minute; the final true selects 24-hour mode.
        int[] time = FormatUtil.parseDate(pushManager.queryAcceptTime(key));
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (isAdded()) {
                    // Stored under the same key that opened the picker, so start and end share
                    // this code.
                    pushManager.updateAcceptTime(FormatUtil.parseDate(hourOfDay, minute), key);
                    pushManager.updateSilentMode();
                    // The checkbox is read again because no switch value is passed in here.
                    updateTimeViews(mSilentEnable.isChecked());
                }
            }
        }, time[0], time[1], true).show();
    }

    /**
     * The times can be changed only while silent mode is on; their summaries show the stored
     * window.
     */
    private void updateTimeViews(boolean enable) {
        // The time rows are greyed out while silent mode is off, but their summaries still show
        // the stored times.
        mStartTime.setEnabled(enable);
        mEndTime.setEnabled(enable);
        PushManager pushManager = PushManager.getInstance(getActivity());
        mStartTime.setSummary(formatTime(FormatUtil.parseDate(pushManager.queryAcceptTime(PushManager.KEY_START_TIME))));
        mEndTime.setSummary(formatTime(FormatUtil.parseDate(pushManager.queryAcceptTime(PushManager.KEY_END_TIME))));
    }

    private static String formatTime(int[] time) {
        // Locale.US keeps ASCII digits; [7, 5] becomes "07:05" and [22, 30] becomes "22:30".
        return String.format(Locale.US, "%02d:%02d", time[0], time[1]);
    }
}
