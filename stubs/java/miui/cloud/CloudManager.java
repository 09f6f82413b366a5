// Stand-in for the system UI SDK's miui.cloud.CloudManager: hashes the device's ANDROID_ID locally.
package miui.cloud;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import miui.telephony.exception.IllegalDeviceException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CloudManager {
    public static String getHashedDeviceId(Context context) throws IllegalDeviceException {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            throw new IllegalDeviceException("no device id");
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(id.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalDeviceException(e.getMessage());
        }
    }
}
