// Stand-in for the system UI SDK's miui.widget.ValuePreference: a plain Preference.
package miui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ValuePreference extends Preference {
    public ValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuePreference(Context context) {
        super(context);
    }
}
