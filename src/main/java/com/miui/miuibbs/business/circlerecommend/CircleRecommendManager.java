/*
 * Inserts recommendation cards into paged feed lists at config-driven positions and keeps a
 * one-shot pop-up flag. The single instance reads the first slot and the gap once, in its
 * constructor. insertRecommendToList splices cards into each page and returns how many feed items
 * trail the last card, which the caller passes into the next page's call.
 */
package com.miui.miuibbs.business.circlerecommend;

import android.content.Context;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.configmanager.CircleRecommendConfig;
import com.miui.miuibbs.business.configmanager.ConfigManager;

import java.util.List;

public class CircleRecommendManager {
    public final static int DEFAULT_LEFT_OFFSET = -1;
    private static CircleRecommendManager mInstance;
    private RequestQueue mReqQueue;
    private Context mContext;
    private boolean isShowPopAdvNextTime = true;
    private int mRecommendOffsetBegin;
    private int mRecommendOffsetInterval;

    private CircleRecommendManager(Context context) {
        mContext = context.getApplicationContext();
        mReqQueue = ((BbsApplication) mContext).getQueue();
        CircleRecommendConfig tRecommendConfig = ConfigManager.getInstance().getAppConfig().getCircleRecommendConfig();
        mRecommendOffsetBegin = tRecommendConfig.getStreamOffsetBegin();
        // A begin of 2 or less, such as an unset 0, is replaced by the config default.
        if (mRecommendOffsetBegin <= 2) {
            mRecommendOffsetBegin = CircleRecommendConfig.DEFAULT_STREAM_OFFSET_BEGIN;
        }
        mRecommendOffsetInterval = tRecommendConfig.getStreamOffsetInterval();
        // An interval of 0 or less is replaced by the default.
        if (mRecommendOffsetInterval <= 0) {
            mRecommendOffsetInterval = CircleRecommendConfig.DEFAULT_STREAM_OFFSET_INTERVAL;
        }
    }

    /**
     * Built on the first call from that context's application context; contexts passed in later
     * calls are ignored.
     */
    public static CircleRecommendManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CircleRecommendManager(context);
        }
        return mInstance;
    }

    public void setShowPopRecommendNextTime(boolean show) {
        isShowPopAdvNextTime = show;
    }

    /**
     * A false set through the setter is returned once, then reset to true.
     */
    public boolean isShowPopRecommendNextTime() {
        if (!isShowPopAdvNextTime) {
            isShowPopAdvNextTime = true;
            return false;
        } else {
            return true;
        }
    }

    public int getRecommendOffsetBegin() {
        return mRecommendOffsetBegin;
    }

    public int getRecommendInterval() {
        return mRecommendOffsetInterval;
    }

    /**
     * Returns (items after the last card, cards inserted). Example with begin 5, interval 10 and a
     * 20-item first page: cards go at indices 5 and 16, 10 feed items apart, giving (5, 2); the
     * next page then puts its first card at 10 - 5 = 5.
     */
    public <T extends BBSBaseResult> Pair<Integer, Integer> insertRecommendToList(List<T> aList, Class<T> tClass, String aRecommendType, int aRecommendRightOffset, boolean isNewRequest) {
        if (aList == null || aList.isEmpty()) {
            return new Pair<>(aRecommendRightOffset, 0);
        }
        final int aListSize = aList.size();
        // A first page shorter than the begin gets no card and returns the passed offset
        // unchanged.
        if (isNewRequest && aListSize - mRecommendOffsetBegin < 0) {
            return new Pair(aRecommendRightOffset, 0);
        }
        int tFristRecommendInsertIndex = isNewRequest ? mRecommendOffsetBegin : mRecommendOffsetInterval - aRecommendRightOffset;
        // a later page shorter than the gap to its first slot gets nothing and carries its items on
        if (aListSize - tFristRecommendInsertIndex < 0) {
            return new Pair(aRecommendRightOffset + aListSize, 0);
        }
        // One card at the first slot plus one per full interval after it; 25 items from slot 5
        // with interval 10 give 20 / 10 + 1 = 3 cards and remainder 0.
        final int aRecommendInsertCount = (aListSize - tFristRecommendInsertIndex) / mRecommendOffsetInterval + 1;
        final int tRecommendRightOffset = (aListSize - tFristRecommendInsertIndex) % (mRecommendOffsetInterval);
        for (int i = 0; i < aRecommendInsertCount; i++) {
            try {
                T reqRecommend = tClass.newInstance();
                reqRecommend.recommendType = aRecommendType;
                // Adding i gives each card made in one call a distinct rid.
                reqRecommend.rid = reqRecommend.recommendType + "_" + (System.currentTimeMillis() + i);
                if (i == 0) {
                    aList.add(tFristRecommendInsertIndex, reqRecommend);
                    if (aList.get(tFristRecommendInsertIndex - 1) != null) {
                        aList.get(tFristRecommendInsertIndex - 1).hideBottomLine = true;
                    }
                } else {
                    // each earlier insertion shifts the following slots by one
                    int tNextRecommendInsertIndex = tFristRecommendInsertIndex + (mRecommendOffsetInterval + 1) * i;
                    // With remainder 0 the last slot equals the list end, so the card is appended:
                    // the third card above goes to index 27 of a 27-item list.
                    if (tNextRecommendInsertIndex >= aList.size()) {
                        aList.add(reqRecommend);
                        break;
                    } else {
                        aList.add(tNextRecommendInsertIndex, reqRecommend);
                        if (aList.get(tNextRecommendInsertIndex - 1) != null) {
                            aList.get(tNextRecommendInsertIndex - 1).hideBottomLine = true;
                        }
                    }
                }

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return new Pair(tRecommendRightOffset, aRecommendInsertCount);
    }

}
