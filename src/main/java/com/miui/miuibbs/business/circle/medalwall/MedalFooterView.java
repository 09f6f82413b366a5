/*
 * Footer view that shows the public medals in a MedalTableLayout taken from its inflated children,
 * set up once inflation finishes.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;

import java.util.List;

public class MedalFooterView extends LinearLayout {

    private MedalTableLayout medalTableLayout;

    public MedalFooterView(Context context) {
        super(context);
    }

    public MedalFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedalFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs a child with this id in the inflated layout. The six-per-row and public settings
        // are applied here, before any setData call, because MedalTableLayout reads both when it
        // builds rows.
        medalTableLayout = (MedalTableLayout)findViewById(R.id.medalTableLayout);
        medalTableLayout.setRowNum(6);
        medalTableLayout.setPublicMedal();
    }

    /**
     * A null list is ignored and the table keeps whatever it showed before.
     */
    public void updateMedalTableLayout(List<Medal> medals) {
        if (medals != null) {
            medalTableLayout.setData(medals);
        }
    }

}
