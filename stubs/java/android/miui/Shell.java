// Stand-in for the system's privileged shell helper (android.miui.Shell): makes folders as this app.
package android.miui;

import java.io.File;

public class Shell {
    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
