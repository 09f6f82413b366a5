// Stand-in for the system UI SDK's miui.os.Build: the platform Build values plus the SDK's flags (a stock device: all false).
package miui.os;

public class Build extends android.os.Build {
    public static final boolean IS_ALPHA_BUILD = false;
    public static final boolean IS_DEVELOPMENT_VERSION = false;
    public static final boolean IS_TABLET = false;
}
