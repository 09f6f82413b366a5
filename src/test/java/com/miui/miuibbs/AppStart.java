package com.miui.miuibbs;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the forum server stand-in, then the app from its
 * launcher, accepts the consent prompt through its own button and prints what each screen shows.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int mShot;

    @Test
    public void start() {
        AppHost.startServer();
        Activity welcome = AppHost.launch();
        show(welcome);
        View accept = welcome.findViewById(R.id.positive_button);
        if (accept != null && accept.isShown()) {
            System.out.println("> tap \"" + AppHost.texts(accept).get(0) + "\"");
            accept.performClick();
            AppHost.settle(2000);
            AppHost.allowPermissions(welcome);
        }
        Activity main = AppHost.next(welcome);
        if (main == null) return;
        show(main);
    }

    private void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        for (String text : AppHost.texts(activity)) System.out.println("  " + text);
        File file = new File("target/screens/" + (++mShot) + "-" + activity.getClass().getSimpleName() + ".png");
        AppHost.screenshot(activity, file);
        System.out.println("  (screenshot " + file + ")");
    }
}
