package com.miui.miuibbs.utility;

import android.view.View;

/**
 * A screen that can show the pop-up ad.
 */
public interface IAdvertisement {
    /**
     * Creates the pop-up once and fetches an ad for it.
     */
    void initAdvPopWindow();

    /**
     * Shows the fetched ad over container, if one arrived.
     */
    void showAdvPopWindow(View container);
}
