package com.xiaomi.channel.common.utils;

/**
 * An observer PreferenceUtils keeps in its list of preference observers.
 */
public interface PrefObserver {
}
