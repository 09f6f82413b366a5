/*
 * Checks the wording of relative times and of shortened large counts, both built with a plain
 * Application context.
 */
package com.miui.miuibbs.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void relativeTimeFallsIntoTruncatedBuckets() {
        long now = System.currentTimeMillis();
        // A time an hour in the future still reads "Just now", so future times fall into the
        // newest bucket.
        assertEquals("Just now", FormatUtil.formateRelativeTime(mContext, now + DateUtils.HOUR_IN_MILLIS));
        // 90 seconds is 1.5 minutes, truncated to 1, not rounded to 2.
        assertEquals("1 minute ago", FormatUtil.formateRelativeTime(mContext, now - 90 * DateUtils.SECOND_IN_MILLIS));
        // Three hours and one second still lands in the 3-hour bucket.
        assertEquals("3 hours ago", FormatUtil.formateRelativeTime(mContext, now - 3 * DateUtils.HOUR_IN_MILLIS - 1000));
    }

    @Test
    public void largeCountsAreShortened() {
        assertEquals("9999", FormatUtil.formatNumberal(mContext, 9999));
        // 25000 is 2.5 units of ten thousand, shown as 2 because the fraction is dropped; 9999 is
        // below the first unit and prints as it is.
        assertEquals("2 x10k", FormatUtil.formatNumberal(mContext, 25000));
        // 300000000 is exactly 3 units of a hundred million.
        assertEquals("3 x100M", FormatUtil.formatNumberal(mContext, 300000000L));
    }
}
