/*
 * Checks BbsProvider's message tables and views through the app's ContentResolver. Rows go into
 * the conversation, private message and notification tables, and two read-only views count unread
 * rows across them. put writes one row with a fixed dateline, and unread counts the rows whose new
 * column is 1.
 */
package com.miui.miuibbs.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.provider.BbsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BbsProviderTest {

    private final ContentResolver mResolver = AppHost.app().getContentResolver();

    private void put(Uri uri, String id, String unread, String type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("new", unread);
        values.put("dateline", "1700000000");
        // type is written only when given, and the test gives it only for notification rows.
        if (type != null) {
            values.put("type", type);
        }
        mResolver.insert(uri, values);
    }

    private int unread(Uri uri) {
        try (Cursor c = mResolver.query(uri, null, "new=?", new String[] {"1"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void messageViewsCountUnreadRowsOfTheirTablesAndASameIdReplaces() {
        // Unread rows here are 1003 among conversations, 7501 among messages and 7001 among
        // notifications, three in all.
        put(BbsProvider.sPCUri, "1003", "1", null);
        put(BbsProvider.sPCUri, "1002", "0", null);
        put(BbsProvider.sPMUri, "7501", "1", null);
        put(BbsProvider.sNotifyUri, "7001", "1", "post");
        put(BbsProvider.sNotifyUri, "7002", "0", "system");

        // The base view sees all three unread rows; the common view sees two of them.
        assertEquals(3, unread(BbsProvider.sBaseMsgUri));
        assertEquals(2, unread(BbsProvider.sCommonMsgUri));

        // Writing id 1003 again with new 0 replaces the row: the table still holds two rows, and
        // both views drop by one, so both views include the conversation table.
        put(BbsProvider.sPCUri, "1003", "0", null);
        try (Cursor c = mResolver.query(BbsProvider.sPCUri, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        assertEquals(2, unread(BbsProvider.sBaseMsgUri));
        assertEquals(1, unread(BbsProvider.sCommonMsgUri));
    }

    @Test
    public void messageViewsAndUnknownUrisAreNotWritable() {
        ContentValues values = new ContentValues();
        values.put("id", "1");
        // Each of the three calls, on a view or on an unknown path, is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mResolver.insert(BbsProvider.sBaseMsgUri, values));
        assertThrows(IllegalArgumentException.class, () -> mResolver.update(BbsProvider.sCommonMsgUri, values, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> mResolver.delete(Uri.parse("content://" + BbsProvider.AUTHORITY + "/nothing"), null, null));
    }
}
