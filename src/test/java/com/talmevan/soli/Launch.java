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

import unnamed.PluginHub;

/** Launches the app as Android does, for the host example and the tests. */
public final class Launch {
    private Launch() {
    }

    /**
     * Clears what an earlier launch in this process left in static state, then creates, starts and
     * resumes MainActivity. The resume stops in the analytics lifecycle callbacks, whose power
     * service name is hidden (""); all other callbacks have run by then.
     */
    public static ActivityController<MainActivity> app() throws Exception {
        ActivityTracker.currentActivity = null;
        ActivityTracker.activityStates.clear();
        for (String name : new String[] {"plugins", "listeners"}) {
            Field f = PluginHub.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(PluginHub.INSTANCE)).clear();
        }
        for (String name : new String[] {"mainPlugin", "currentActivity"}) {
            Field f = PluginHub.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(PluginHub.INSTANCE, null);
        }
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
