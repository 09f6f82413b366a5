package com.miui.miuibbs.activity;

/**
 * A screen names itself for page statistics.
 */
public interface ITag {
    String getTag();
}
