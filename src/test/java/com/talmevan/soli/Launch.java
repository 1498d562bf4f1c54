package com.talmevan.soli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AnalyticsManager;
import unnamed.PluginHub;
import unnamed.StorageFacade;

/** Launches the app as Android does, for the host example and the tests. */
public final class Launch {
    private Launch() {
    }

    private static Thread.UncaughtExceptionHandler firstHandler;
    private static boolean started;

    /**
     * Clears what an earlier test's app left in static state, as a new process would, so that the
     * start that follows (the app's own onCreate, see FreshApplication) runs whole again.
     */
    static void reset() throws Exception {
        if (!started) firstHandler = Thread.getDefaultUncaughtExceptionHandler();
        started = true;
        Thread.setDefaultUncaughtExceptionHandler(firstHandler);
        ActivityTracker.currentActivity = null;
        ActivityTracker.activityStates.clear();
        for (String name : new String[] {"plugins", "listeners"}) ((List<?>) get(PluginHub.INSTANCE, name)).clear();
        for (String name : new String[] {"mainPlugin", "currentActivity"}) set(PluginHub.INSTANCE, name, null);
        set(StorageFacade.INSTANCE, "initialized", false);
        AnalyticsManager analytics = AnalyticsManager.Companion.getInstance();
        set(analytics, "initialized", false);
        set(analytics, "lifecycleCallbacks", null);
        ((List<?>) get(analytics, "events")).clear();
    }

    private static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * Creates, starts and resumes MainActivity. The resume stops in the analytics lifecycle
     * callbacks, whose power service name is hidden (""); all other callbacks have run by then.
     */
    public static ActivityController<MainActivity> app() throws Exception {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class);
        try {
            launch.setup();
        } catch (NullPointerException e) {
            assertTrue(e.toString(), String.valueOf(e.getMessage()).contains("PowerManager"));
        }
        UnityPlayer.currentActivity = launch.get();
        UnityPlayer.messages.clear();
        return launch;
    }

    /** Runs the main looper to its end; returns what its tasks threw, where the app would stop. */
    public static List<Exception> idle() {
        List<Exception> thrown = new ArrayList<>();
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return thrown;
            } catch (Exception e) {
                thrown.add(e);
            }
        }
    }
}
