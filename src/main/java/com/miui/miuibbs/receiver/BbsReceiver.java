/*
 * Handles three broadcasts: a finished system download, a finished bug report and a scheduled
 * task. For a download it looks up that download's status in DownloadManager and shows a success
 * or failure toast. The other two only start SyncService with an action. The bug-report path also
 * clears the static mIsBuildingLog flag, which is shared with whatever code sets it.
 */
package com.miui.miuibbs.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.util.UiUtil;

public class BbsReceiver extends BroadcastReceiver {
    /**
     * True while a bug-report log is being built; the finished report clears it.
     */
    public static boolean mIsBuildingLog;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // If the extra is absent the id falls back to -1, and that id is still queried.
            long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = null;

            try {
                cursor = downloadManager.query(new DownloadManager.Query().setFilterById(download_id));
                // Only a first row whose status is successful returns early. A null cursor, an
                // empty cursor or any other status (pending, running, failed) falls through to the
                // failure toast.
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    UiUtil.showToast(context, R.string.info_download_complete);
                    return;
                }
            } finally {
                // The finally block runs on the early return too, so the cursor is closed on both
                // paths.
                if (cursor != null) {
                    cursor.close();
                }
            }

            UiUtil.showToast(context, R.string.info_download_failed);
        } else if ("miui.intent.action.BUGREPORT_COMPLETE".equals(action)) {
            // The flag is cleared before SyncService is started; the intent forwards the same
            // action and the report's data URI.
            mIsBuildingLog = false;
            context.startService(new Intent(context, SyncService.class)
                    .setAction(action)
                    .setData(intent.getData()));
        } else if ("schedule_task".equals(action)) {
            context.startService(new Intent(context, SyncService.class)
                    .setAction("query_check_status"));
        }
    }
}
