// Stand-in for the system UI SDK's miui.app.Activity: a plain Activity.
package miui.app;

public class Activity extends android.app.Activity {
}
