// Stand-in for the system UI SDK's miui.app.Activity: a plain Activity whose action bar is wrapped in miui.app.ActionBar.
package miui.app;

public class Activity extends android.app.Activity {
    private ActionBar mActionBar;

    @Override
    public ActionBar getActionBar() {
        android.app.ActionBar actionBar = super.getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.mDelegate != actionBar) {
            mActionBar = new ActionBar(this, actionBar);
        }
        return mActionBar;
    }
}
