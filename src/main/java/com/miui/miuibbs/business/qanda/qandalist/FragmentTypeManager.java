/*
 * Holds the ordered list of question-list tabs as a process-wide singleton. Each tab pairs a
 * localized title with a type key. getInstance rebuilds the singleton whenever the locale's
 * country differs from the one recorded at construction, so the titles follow a locale change.
 * createFragmentTypes fills the list in a fixed order, "new" first and then high reward, and that
 * order is the tab and pager index order used by the index lookups.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.content.Context;

import com.miui.miuibbs.R;

import java.util.LinkedList;
import java.util.List;

public class FragmentTypeManager {

    public interface FragmentType {
        String NEW = "new";
        String HIGH_REWARD = "highreward";
    }

    private static FragmentTypeManager sFragmentTypeManager;

    /**
     * Static so that getInstance can compare the current locale country against the country the
     * existing instance was built with.
     */
    private static String mChannel;

    private List<FragmentAttributes> mFragmentTypes;

    /**
     * Pairs a tab title with its type key; the fields are package-visible so the activity and the
     * pager read them directly.
     */
    public static class FragmentAttributes {
        String mTitle;
        String mFragmentType;

        public FragmentAttributes(String title, String fragmentType) {
            mTitle = title;
            mFragmentType = fragmentType;
        }
    }

    private FragmentTypeManager(Context context) {
        mFragmentTypes = new LinkedList<FragmentAttributes>();
        mChannel = context.getResources().getConfiguration().locale.getCountry();
        createFragmentTypes(context);
    }

    public static FragmentTypeManager getInstance(Context context) {
        String tCurrentLanguage = context.getResources().getConfiguration().locale.getCountry();
        // Example: an instance built under country "CN" is later requested after the user switches
        // to "US". The countries differ, so a new instance with freshly loaded titles replaces the
        // old one.
        if (sFragmentTypeManager == null || !tCurrentLanguage.equals(mChannel)) {
            sFragmentTypeManager = new FragmentTypeManager(context);
        }
        return sFragmentTypeManager;

    }

    private void createFragmentTypes(Context context) {
        mFragmentTypes.clear();
        mFragmentTypes.add(new FragmentAttributes(context.getString(R.string.q_and_a_list_fragment_title_new), FragmentType.NEW));
        mFragmentTypes.add(new FragmentAttributes(context.getString(R.string.q_and_a_list_fragment_title_high_reward), FragmentType.HIGH_REWARD));
    }

    public String getFragmentType(int index) {
        // An index past the end yields an empty string instead of throwing.
        return (mFragmentTypes.size() <= index) ? "" : mFragmentTypes.get(index).mFragmentType;
    }

    public List<FragmentAttributes> getFragmentTypes() {
        return mFragmentTypes;
    }

    public String getTitleByIndex(int index) {
        return (mFragmentTypes.size() <= index) ? "" : mFragmentTypes.get(index).mTitle;
    }

    /**
     * Scans the list and returns the title of the first match, or an empty string when no entry
     * has that type.
     */
    public String getTitleByType(String type) {
        String tTitle = "";
        for (FragmentAttributes tFragmentType : mFragmentTypes) {
            if (tFragmentType.mFragmentType.equals(type)) {
                tTitle = tFragmentType.mTitle;
                break;
            }
        }
        return tTitle;
    }
}
