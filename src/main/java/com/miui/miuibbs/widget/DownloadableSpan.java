/*
 * A link span that, when clicked, first runs a storage-write permission check for the hosting
 * activity and then asks the user to confirm before handing its URL and stored file name to the
 * download helper.
 */
package com.miui.miuibbs.widget;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.UiUtil;

public class DownloadableSpan extends URLSpan {

    private String fileName;

    public DownloadableSpan(String url, String fileName) {
        super(url);
        this.fileName = fileName;
    }

    @Override
    public void onClick(View widget) {
        final boolean needRequestPermission = PermissionUtil.checkAndRequestPermission(
                CompatUtils.getActivity(widget),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);

        final Context context = widget.getContext();

        // Only a false result from the check leads to the confirm dialog; otherwise the click ends
        // here, so nothing downloads until a later click.
        if (!needRequestPermission) {
            UiUtil.showMessageDialog(context, context.getString(R.string.download_file),
                    context.getString(
                            R.string.download_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActionUtil.startDownload(context, getURL(), fileName);
                            dialog.dismiss();
                        }
                    });
        }
    }
}
