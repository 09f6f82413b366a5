/*
 * Static helper that writes a long under a key in the default shared preferences of the given
 * context.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public abstract class PreferenceUtils {

  private static final ArrayList<PrefObserver> sPrefObs = new ArrayList<PrefObserver>();

  public static void setSettingLong(final Context context, final String key, final long value) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // commit() writes to storage synchronously before returning, so this call blocks the calling
    // thread.
    settings.edit().putLong(key, value).commit();
  }

}
