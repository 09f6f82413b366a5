/*
 * Shows the user's settings as a preference screen loaded from XML. Two keys open separate entries
 * through the host activity, which must implement MySpaceController, and all other keys go to the
 * base class. MiStat page timing is recorded while the screen is resumed. When the fragment is
 * destroyed, the push account is refreshed and the push task is scheduled.
 */
package com.miui.miuibbs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.miui.miuibbs.myspace.MySpaceController;
import com.miui.miuibbs.utility.PushManager;
import com.miui.miuibbs.widget.BasePreferenceFragment;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * @class MySettingFragment.java
 * 
 * @description 我的设置界面。
 * 
 */
public class MySettingFragment extends BasePreferenceFragment {

    public static final String TAG = MySettingFragment.class.getSimpleName();

    private MySpaceController mController;

    public static MySettingFragment newInstance() {
        return new MySettingFragment();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 英文版渠道使用英文设置项
        addPreferencesFromResource("default channel".equals("english") ? R.xml.fragment_my_setting_en
                : R.xml.fragment_my_setting);
        // The host activity must implement MySpaceController, or this cast throws
        // ClassCastException.
        mController = (MySpaceController) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_my_setting);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Returns true for the two handled keys so the click counts as consumed; other keys fall
        // through to the base class.
        if ("enable_time".equals(key)) {
            // 免打扰模式
            mController.showEntry("silent_mode", null, null);
        } else if ("enable_subscribes".equals(key)) {
            // 版块订阅设置
            mController
                    .showEntry("subscribes_setting", null, null);
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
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
    public void onDestroy() {
        // Runs before super.onDestroy, while getActivity still returns the host, so the push
        // settings changed on this screen take effect when it closes.
        PushManager pushManager = PushManager.getInstance(getActivity());
        pushManager.updateUserAccount();
        pushManager.scheduleTask();
        super.onDestroy();
    }
}
