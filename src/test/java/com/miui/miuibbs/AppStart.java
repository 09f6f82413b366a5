/*
 * Drives the app the way a user would and prints each screen it reaches. start walks the path:
 * welcome screen, consent, each pager tab, the toolbar buttons, then a second launch to the splash
 * screen. tap presses one button and opens whatever activity the app asked for through
 * AppHost.next. show prints that activity, then finishes it so the walk goes on from the same
 * screen.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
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
    /**
     * Counts screenshots across the run. It is incremented before use, so the first file is
     * numbered 1 and the file names sort in the order the screens were shown.
     */
    private int mShot;

    @Test
    public void start() {
        AppHost.startServer();
        Activity welcome = AppHost.launch();
        show(welcome);
        View accept = welcome.findViewById(R.id.positive_button);
        // Tapped only when the button is visible; otherwise the walk goes straight on to whatever
        // activity the launch asked for.
        if (accept != null && accept.isShown()) {
            System.out.println("> tap \"" + AppHost.texts(accept).get(0) + "\"");
            accept.performClick();
            AppHost.settle(2000);
            AppHost.allowPermissions(welcome);
        }
        Activity main = AppHost.next(welcome);
        // With no next activity there is nothing left to walk, so the run ends quietly.
        if (main == null) return;
        show(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            System.out.println("> swipe to tab " + tab);
            pager.setCurrentItem(tab);
            AppHost.settle(2000);
            show(main);
            // Only the first two tabs have this action view worth tapping; tab 0 labels it
            // check-in, tab 1 search.
            if (tab < 2) tap(main, main.findViewById(R.id.image_action_view), tab == 0 ? "check-in" : "search");
        }
        tap(main, main.findViewById(android.R.id.home), "my space");
        tap(main, main.findViewById(R.id.compose_action_button), "post");

        main.finish();
        AppHost.settle(500);
        System.out.println("> start the app again");
        Activity splash = AppHost.launch();
        // Advances the main looper clock by a second so the splash screen's timers run before it
        // is shown.
        AppHost.later(1000);
        show(splash);
        tap(splash, splash.findViewById(R.id.image), "the splash ad");
    }

    private void tap(Activity from, View button, String name) {
        System.out.println("> tap " + name);
        button.performClick();
        AppHost.settle(2000);
        Activity opened = AppHost.next(from);
        if (opened == null) {
            System.out.println("  (nothing opened)");
            return;
        }
        show(opened);
        // Finishing the opened screen returns the walk to the calling screen for its next tap.
        opened.finish();
        AppHost.settle(500);
    }

    private void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        for (String text : AppHost.texts(activity)) System.out.println("  " + text);
        // For example, the third screen shown, an activity named Foo, is saved as
        // target/screens/3-Foo.png.
        File file = new File("target/screens/" + (++mShot) + "-" + activity.getClass().getSimpleName() + ".png");
        AppHost.screenshot(activity, file);
        System.out.println("  (screenshot " + file + ")");
    }
}
