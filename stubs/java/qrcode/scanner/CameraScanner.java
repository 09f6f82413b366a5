// Stand-in for a camera QR-code scanner library: this host has no camera, so nothing is decoded
// from a picture. The text a run or a test hands in with setNextResult() is delivered as the
// result of the next scan (null when none was given). It reaches no network.
package qrcode.scanner;

import android.content.Context;

public class CameraScanner {

    public interface Callback {
        void onDecoded(String text);
    }

    private static String sNextResult;

    public static void setNextResult(String text) {
        sNextResult = text;
    }

    public CameraScanner(Context context) {
    }

    public void start(Callback callback) {
        String text = sNextResult;
        sNextResult = null;
        callback.onDecoded(text);
    }
}
