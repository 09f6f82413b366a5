package com.miui.miuibbs.qrcode;

import android.os.Bundle;
import android.text.TextUtils;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;

import qrcode.scanner.CameraScanner;

/**
 * Scans a QR code with the camera and opens what it holds through the app's URL routing. The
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
                // Nothing decoded: say so and leave, as there is nothing to open.
                if (TextUtils.isEmpty(text)) {
                    UiUtil.showToast(ScanQrcodeActivity.this, R.string.no_data);
                } else {
                    ActionUtil.viewUrl(ScanQrcodeActivity.this, text.trim());
                }
                finish();
            }
        });
    }
}
