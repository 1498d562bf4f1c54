/*
 * Support shared by the host example and the tests. reset rolls back the static singletons that an
 * earlier test's app left behind, and field reads and writes private fields by reflection for it
 * and for the tests. app builds and runs MainActivity through Robolectric and points UnityPlayer
 * at it, and idle drains the main looper while collecting what its tasks throw. FreshApplication
 * calls reset at each app start, before the app's own onCreate; tests then call app and later
 * idle.
 */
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

    /** The handler in place before the first app of this process installed its own. */
    private static final Thread.UncaughtExceptionHandler firstHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Clears what an earlier test's app left in static state, as a new process would, so that the
     * start that follows (the app's own onCreate, see FreshApplication) runs whole again.
     */
    static void reset() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(firstHandler);
        ActivityTracker.currentActivity = null;
        ActivityTracker.activityStates.clear();
        // The lists are emptied in place rather than replaced, and they are reached by reflection
        // because the fields are private.
        for (String name : new String[] {"plugins", "listeners"}) ((List<?>) field(PluginHub.class, PluginHub.INSTANCE, name)).clear();
        for (String name : new String[] {"mainPlugin", "currentActivity"}) field(PluginHub.class, PluginHub.INSTANCE, name, (Object) null);
        // Clearing the initialized flags lets the next app's start run each initializer again
        // instead of skipping it.
        field(StorageFacade.class, StorageFacade.INSTANCE, "initialized", false);
        AnalyticsManager analytics = AnalyticsManager.Companion.getInstance();
        field(AnalyticsManager.class, analytics, "initialized", false);
        field(AnalyticsManager.class, analytics, "lifecycleCallbacks", (Object) null);
        ((List<?>) field(AnalyticsManager.class, analytics, "events")).clear();
    }

    /** Reads the named field of target (null for a static one), after setting it to value[0] if given. */
    public static Object field(Class<?> type, Object target, String name, Object... value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The varargs array tells a read from a write. An empty array only reads, while passing
        // (Object) null makes a one-element array holding null and sets the field to null; a bare
        // null would pass a null array instead.
        if (value.length > 0) f.set(target, value[0]);
        return f.get(target);
    }

    /**
     * Creates, starts and resumes MainActivity. The resume stops in the analytics lifecycle
     * callbacks, whose power service name is hidden (""); all other callbacks have run by then.
     */
    public static ActivityController<MainActivity> app() throws Exception {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class);
        try {
            // setup runs create, start, postCreate, resume and visible. A NullPointerException
            // mentioning PowerManager is the expected stop; any other one fails the assertion
            // below.
            launch.setup();
        } catch (NullPointerException e) {
            // String.valueOf turns a null message into "null", so the check fails cleanly instead
            // of throwing.
            assertTrue(e.toString(), String.valueOf(e.getMessage()).contains("PowerManager"));
        }
        // Set after setup so that HostExample's convert and calls coming from the game see the new
        // activity, and messages sent during the launch are dropped.
        UnityPlayer.currentActivity = launch.get();
        UnityPlayer.messages.clear();
        return launch;
    }

    /** Runs the main looper to its end; returns what its tasks threw, where the app would stop. */
    public static List<Exception> idle() {
        List<Exception> thrown = new ArrayList<>();
        while (true) {
            try {
                // Robolectric's idle rethrows the first exception a task throws and stops there;
                // looping resumes the remaining tasks, so one failure does not hide later ones.
                // The loop returns only once a whole pass finishes without throwing.
                shadowOf(Looper.getMainLooper()).idle();
                return thrown;
            } catch (Exception e) {
                thrown.add(e);
            }
        }
    }
}
