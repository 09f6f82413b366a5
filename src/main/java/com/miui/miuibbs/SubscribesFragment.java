/*
 * Builds the screen in code rather than from XML, with one CheckBoxPreference per entry of
 * SubscribeManager.SUBSCRIBES_TITLE, keyed by that entry's key. Each box starts from isSubscribed,
 * and the same listener serves every box. Only turning a box on is accepted; it subscribes that
 * key and locks the row.
 */
package com.miui.miuibbs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.miui.miuibbs.utility.SubscribeManager;
import com.miui.miuibbs.widget.BasePreferenceFragment;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

/**
 * One switch per topic category that can be subscribed to, on for the subscribed ones. Turning a
 * switch on subscribes through SubscribeManager; a subscribed category stays on.
 */
public class SubscribesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    public static final String TAG = "SubscribesFragment";

    public static SubscribesFragment newInstance() {
        return new SubscribesFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        SubscribeManager manager = SubscribeManager.getInstance(getActivity());
        // Rows follow the map's iteration order.
        for (Map.Entry<String, Integer> entry : SubscribeManager.SUBSCRIBES_TITLE.entrySet()) {
            CheckBoxPreference preference = new CheckBoxPreference(getActivity());
            // The state lives in SubscribeManager, not in the default preferences.
            preference.setPersistent(false);
            preference.setKey(entry.getKey());
            // The map's Integer value is unboxed and used as a title string resource id.
            preference.setTitle(entry.getValue());
            boolean subscribed = manager.isSubscribed(entry.getKey());
            preference.setChecked(subscribed);
            // Subscribed rows are disabled, so a subscription cannot be undone from this screen.
            preference.setEnabled(!subscribed);
            preference.setOnPreferenceChangeListener(this);
            screen.addPreference(preference);
        }
        setPreferenceScreen(screen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_subscribes);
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
        if ((Boolean) newValue) {
            // Subscribes only the key of the switched row.
            SubscribeManager.getInstance(getActivity()).updateOneSubscribe(preference.getKey());
            // Locks the row right away, matching the rows that started out subscribed.
            preference.setEnabled(false);
            return true;
        }
        // Returning false rejects the change, so the box keeps its current state.
        return false;
    }
}
