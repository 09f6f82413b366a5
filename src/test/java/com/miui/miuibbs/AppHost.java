package com.miui.miuibbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.RefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ForumServer;

/**
 * Plays Android's part for the app under Robolectric: starts the forum server stand-in and points
 * the app at it, launches activities the app starts, runs the services it starts, answers the
 * system's permission dialog, and reads what a screen shows.
 */
public class AppHost {
    public static ForumServer sServer;

    private static Application sServerApp;

    /**
     * Starts the server stand-in once and points the app's host settings at it; each test finds it
     * back at its seed data.
     */
    public static ForumServer startServer() {
        if (sServer != null && sServerApp != app()) {
            sServer.reset();
            sServerApp = app();
        } else if (sServer == null) {
            sServer = ForumServer.start(0);
            sServerApp = app();
            System.setProperty("bbs.api.host", "127.0.0.1:" + sServer.getPort());
            System.setProperty("ecom.api.host", "127.0.0.1:" + sServer.getPort());
        }
        forgetSingletons();
        return sServer;
    }

    /**
     * Each test is a new process of the app, but Robolectric keeps the app's static fields from the
     * test before: the singletons that hold the last test's application are dropped here.
     */
    private static void forgetSingletons() {
        String[] singletons = {"com.miui.miuibbs.BbsAccountManager", "com.miui.miuibbs.utility.PushManager",
                "com.miui.miuibbs.business.configmanager.ConfigManager"};
        for (String name : singletons) {
            try {
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("sInstance");
                f.setAccessible(true);
                Object instance = f.get(null);
                java.lang.reflect.Field c = instance == null ? null : instance.getClass().getDeclaredField("mContext");
                if (c != null) {
                    c.setAccessible(true);
                    if (((android.content.Context) c.get(instance)).getApplicationContext() != app()) {
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the home screen would. */
    public static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    public static Activity start(Intent intent) {
        Class<? extends Activity> cls = activityClass(intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        settle(2000);
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(app().getPackageManager()));
            }
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher, accepts the first-run prompt and returns the main screen. */
    public static Activity mainScreen() {
        Activity welcome = launch();
        View agree = find(welcome, "Agree");
        if (agree != null) {
            agree.performClick();
            settle(2000);
        }
        allowPermissions(welcome);
        return next(welcome);
    }

    /** Starts the later main screen from its manifest entry. */
    public static Activity laterMainScreen() {
        return start(new Intent().setClassName(app(), BbsActivity.class.getName()));
    }

    /** Starts the app (accepting the consent), signs in when a name is given, opens the later main screen. */
    public static Activity laterMainScreen(String user) {
        startServer();
        mainScreen();
        if (user != null) {
            signIn(user, "secret");
        }
        Activity main = laterMainScreen();
        settle(3000);
        return main;
    }

    /** Selects a bottom tab of the later main screen. */
    public static void tab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(3000);
    }

    /** Selects a bottom tab and returns the view of the fragment of the given class it shows. */
    public static View tab(Activity main, int index, Class<? extends Fragment> page) {
        tab(main, index);
        return page(main, page);
    }

    /** The view of the screen's fragment of the given class. */
    public static View page(Activity main, Class<? extends Fragment> page) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " shown");
    }

    /** The next activity the app asked to start, launched; null when it asked for none. */
    public static Activity next(Activity from) {
        Intent intent;
        while ((intent = nextIntent(from)) != null) {
            if (intent.getComponent() != null || intent.resolveActivity(app().getPackageManager()) != null) {
                return start(intent);
            }
            System.out.println("  (for another app: " + intent + ")");
        }
        return null;
    }

    private static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null && from != null) intent = shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /**
     * Runs the main looper, the services the app starts and Volley's answers for up to the given
     * time, until nothing is left to do and no background thread of the app is busy.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean ran = runStartedServices();
            quiet = ran || QuietBetweenTests.busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds or the given time has passed. */
    public static void settleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            settle(200);
        }
    }

    /**
     * Signs in through the app's own login screen, as ensureAccount's callers open it: presses its
     * sign-in button, types the name and password into the account stand-in's dialog, confirms and
     * waits until the forum account is stored (or a few seconds pass, e.g. when it is refused).
     */
    public static void signIn(String name, String password) {
        Activity login = start(new Intent(app(), com.miui.miuibbs.activity.LoginActivity.class));
        login.findViewById(R.id.sign_in).performClick();
        settle(500);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            answerSignIn(name, password);
        }
        settleUntil(() -> BbsAccountManager.getInstance(app()).queryAccountInfo() != null, 5000);
        settle(1000);
    }

    /** Answers the account stand-in's sign-in dialog as a user typing a name and a password. */
    public static void answerSignIn(String name, String password) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<android.widget.EditText> fields = views(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets the given time pass on the main looper's clock, so the app's timers run, then settles. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle(2000);
    }

    /** Runs the step with the forum server out of reach, as when the network is down. */
    public static void offline(Runnable step) {
        String host = System.getProperty("bbs.api.host");
        System.setProperty("bbs.api.host", "127.0.0.1:1");
        try {
            step.run();
        } finally {
            System.setProperty("bbs.api.host", host);
        }
    }

    /** Scrolls the list to its end and lets it come to rest, as a user reaching its foot. */
    public static void scrollToFoot(RefreshListView list) {
        ListView rows = list.getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(2000);
    }

    /** Runs each service the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ran = true;
            intent = parcelled(intent);
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(cls, intent).create().get();
                if (service instanceof IntentService) {
                    java.lang.reflect.Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    m.setAccessible(true);
                    m.invoke(service, intent);
                } else {
                    service.onStartCommand(intent, 0, 1);
                }
            } catch (Exception e) {
                throw new IllegalStateException("service " + intent, e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    /** The intent as the service receives it on Android: written to a Parcel and read back. */
    private static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(AppHost.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Answers a pending runtime permission request as a user pressing Allow. */
    public static boolean allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return false;
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(1000);
        return true;
    }

    /** The texts a screen shows, in view order, with list rows included. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of every row of the list's adapter, those not laid out included. */
    public static List<String> rowTexts(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof AbsListView && ((AbsListView) v).getChildCount() == 0) {
            Adapter a = ((AbsListView) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount() && i < 30; i++) {
                View row = a.getView(i, null, (ViewGroup) v);
                collect(row, out);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The views of the given class under the root, the root included, in pre-order. */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collectViews(root, type, out);
        return out;
    }

    private static <T> void collectViews(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectViews(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the list row (a preference, a list item) that shows the text; false when none does. */
    public static boolean clickRow(Activity activity, String text) {
        boolean clicked = clickRow(activity.getWindow().getDecorView(), text);
        settle(1000);
        return clicked;
    }

    /** Taps the row of the first list under the view that shows the text, without settling; false when none does. */
    public static boolean clickRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            Adapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View row = a.getView(i, null, list);
                if (find(row, text) != null) {
                    return list.performItemClick(row, i, a.getItemId(i));
                }
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickRow(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The topic row of the list's adapter with the given subject, or null. */
    public static ForumRecommendInfo topicRow(AbsListView list, String subject) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof ForumRecommendInfo && subject.equals(((ForumRecommendInfo) item).getTitle())) {
                return (ForumRecommendInfo) item;
            }
        }
        return null;
    }

    /**
     * Another member's form post straight to the server stand-in, as their app would send it
     * (setting up data, not the app under test); returns the server's answer.
     */
    public static String postAs(String user, String key, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(UriUtil.buildUri(ApiManager.getInstance().getPath(key)).toString())
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "cUserId=" + user + "; serviceToken=t");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        org.junit.Assert.assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Saves a picture of the screen where Robolectric's graphics can draw one. */
    public static void screenshot(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable t) {
            System.out.println("(no screenshot: " + t + ")");
        }
    }
}
