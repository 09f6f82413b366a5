package com.miui.miuibbs.qrcode;

import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.util.ActionUtil;

import qrcode.scanner.CameraScanner;

/**
 * Scans a QR code with the camera and opens what it holds through ActionUtil.viewQRcode. The
 * camera permission is requested by the callers before this screen starts.
 */
public class ScanQrcodeActivity extends AppCompatBaseActivity {

    private static final String TAG = "ScanQrcodeActivity";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_sapce_scan);
        new CameraScanner(this).start(new CameraScanner.Callback() {
            @Override
            public void onDecoded(String text) {
                // The screen stays while a plain text is shown, and leaves when its dialog closes.
                if (ActionUtil.viewQRcode(ScanQrcodeActivity.this, text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })) {
                    finish();
                }
            }
        });
    }
}
