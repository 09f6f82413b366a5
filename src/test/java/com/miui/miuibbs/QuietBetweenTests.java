package com.miui.miuibbs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Waits after each test until the app's background threads (network dispatchers, image and task
 * pools) have gone quiet, so that a late answer from one test is not posted to the main looper
 * while Robolectric sets up the next one, before that test's application exists. The app's
 * java.util.Timers (the home screen's headline ticker) are cancelled first: no activity is
 * destroyed at a test's end, so they would go on posting into the next test.
 */
public class QuietBetweenTests extends RunListener {
    private static final List<String> ALWAYS_RUNNING = Arrays.asList("Signal Dispatcher", "Reference Handler",
            "Notification Thread", "Attach Listener", "HTTP-Dispatcher", "surefire-forkedjvm-command-thread");

    @Override
    public void testFinished(Description description) throws Exception {
        cancelTimers();
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = busy() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Does what Timer.cancel does, for each thread of a timer made with no name (not Robolectric's). */
    private static void cancelTimers() throws ReflectiveOperationException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("java.util.TimerThread") && t.getName().startsWith("Timer-")) {
                Field queue = t.getClass().getDeclaredField("queue");
                Field scheduling = t.getClass().getDeclaredField("newTasksMayBeScheduled");
                queue.setAccessible(true);
                scheduling.setAccessible(true);
                Object tasks = queue.get(t);
                Method clear = tasks.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (tasks) {
                    scheduling.setBoolean(t, false);
                    clear.invoke(tasks);
                    tasks.notify();
                }
            }
        }
    }

    /** Whether one of the app's background threads is running now. */
    public static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE
                    && !ALWAYS_RUNNING.contains(t.getName())) {
                return true;
            }
        }
        return false;
    }
}
