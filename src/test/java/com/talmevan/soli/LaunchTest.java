/*
 * Checks through Robolectric what MainActivity does on launch: which plug-ins and listeners the
 * hub holds, which activity each tracker points to, that a second launcher instance finishes
 * without registering, and that lifecycle calls reach an ActionHandler registered on the hub. It
 * also checks that a new intent carrying a push message id starts the forwarding service with the
 * RECEIVE action, and that the activity's toString is the hub's JSON report. Each test gets a
 * fresh FreshApplication whose reset empties the hub's lists, so counts such as the seven plug-ins
 * start from zero.
 */
package com.talmevan.soli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.MessageForwardingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ActionHandler;
import unnamed.AdManager;
import unnamed.PluginHub;

/** J01 launch and lifecycle, J02 push hand-over, J03 hub report. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** Records the lifecycle calls the hub passes on. */
    static class Recorder implements ActionHandler {
        /**
         * Kept in arrival order, so assertions compare the exact sequence of calls.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void onActivityCreated(Activity a) { calls.add("created"); }
        @Override public void onActivityStarted(Activity a) { calls.add("started"); }
        @Override public void onResume(Activity a) { calls.add("resumed"); }
        @Override public void onPause(Activity a) { calls.add("paused"); }
        @Override public void onActivityStopped(Activity a) { calls.add("stopped"); }
        @Override public void onActivityDestroyed(Activity a) { calls.add("destroyed"); }
        @Override public void onActivityFocusChanged(Activity a, boolean f) { calls.add("focus " + f); }
    }

    /**
     * Reads the hub's private list on every call and returns the simple class names of its entries
     * in list order.
     */
    private static List<String> names(String field) throws Exception {
        Field f = PluginHub.class.getDeclaredField(field);
        f.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object o : (List<?>) f.get(PluginHub.INSTANCE)) names.add(o.getClass().getSimpleName());
        return names;
    }

    @Test
    public void launchRegistersPluginsAndHubGetsLifecycle() throws Exception {
        ActivityController<MainActivity> first = Launch.app();
        MainActivity activity = first.get();
        // The order of the list is the order in which the launch registered the plug-ins.
        assertEquals(List.of("PluginBridge", "SettingsBridge", "JsBridge", "AdViewManager", "ActivityBridge",
                "HubPlugin", "FinalHubPlugin"), names("plugins"));
        // Only two of the seven plug-ins also sit in the listener list.
        assertEquals(List.of("SettingsBridge", "AdViewManager"), names("listeners"));
        assertSame(activity, PluginHub.INSTANCE.getCurrentActivity());
        assertSame(activity, ActivityTracker.currentActivity);
        assertSame(activity, AdManager.INSTANCE.getActivity());
        // Drains work the launch posted, so it does not run in the middle of later steps.
        Launch.idle();

        Recorder recorder = new Recorder();
        // Registered after the first launch, so it records none of the first activity's create,
        // start or resume.
        PluginHub.INSTANCE.register(recorder);
        // A second launcher instance is finished at once and registers nothing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(second.isFinishing());
        // Still seven plug-ins after the second instance's create.
        assertEquals(7, names("plugins").size());
        assertEquals(List.of(), recorder.calls);

        // Focus is sent before pause, so it leads the recorded sequence.
        activity.onWindowFocusChanged(true);
        first.pause();
        // The stop stops in analytics, after the hub: the open event and the banner timer share the
        // hidden name "", so the timer found is the wrong class.
        try {
            first.stop();
            fail("the analytics stop should throw");
        } catch (ClassCastException expected) {
            assertTrue(expected.getStackTrace()[0].toString().contains("AnalyticsManager.getBannerEvent"));
        }
        first.destroy();
        // The hub saw all four calls, including the stop whose controller call threw afterwards.
        assertEquals(List.of("focus true", "paused", "stopped", "destroyed"), recorder.calls);
        assertNull(ActivityTracker.currentActivity);
        assertNull(PluginHub.INSTANCE.getCurrentActivity());

        // The next launcher instance drives the hub again (its resume stops in analytics, after the hub).
        recorder.calls.clear();
        // Unlike Launch.app, this catch swallows the expected NullPointerException without
        // checking its message.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class);
        try {
            next.setup();
        } catch (NullPointerException expected) {
        }
        // A full create, start and resume now reaches the recorder that was registered during the
        // first activity.
        assertEquals(List.of("created", "started", "resumed"), recorder.calls);
        assertSame(next.get(), PluginHub.INSTANCE.getCurrentActivity());
        // 14 is the first activity's seven plug-ins, which stay after its destroy, plus seven more
        // from this one.
        assertEquals(14, names("plugins").size());
        Launch.idle();
    }

    @Test
    public void newIntentHandsMessageToForwardingService() throws Exception {
        ActivityController<MainActivity> launch = Launch.app();
        Application app = RuntimeEnvironment.getApplication();
        // "google.message_id" is the id looked for first; "body" is an ordinary extra that must
        // pass through to the service.
        Intent push = new Intent().putExtra("google.message_id", "m1").putExtra("body", "hi");
        launch.newIntent(push);
        Intent started = shadowOf(app).getNextStartedService();
        // Exactly one service in the manifest answers the intent that was started.
        assertEquals(1, app.getPackageManager().queryIntentServices(started, 0).size());
        assertEquals(MessageForwardingService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
        assertEquals("hi", started.getStringExtra("body"));
        // An intent with extras replaces the one the activity holds.
        assertSame(push, launch.get().getIntent());

        // The plain "message_id" is the fallback.
        launch.newIntent(new Intent().putExtra("message_id", "m2"));
        assertEquals("m2", shadowOf(app).getNextStartedService().getStringExtra("message_id"));

        // Extras without an id are kept but not forwarded; an intent without extras is not kept.
        Intent other = new Intent().putExtra("x", 1);
        launch.newIntent(other);
        // A null result means no service was started for this intent.
        assertNull(shadowOf(app).getNextStartedService());
        assertSame(other, launch.get().getIntent());
        launch.newIntent(new Intent("no.extras"));
        assertSame(other, launch.get().getIntent());
    }

    @Test
    public void toStringGivesHubReport() throws Exception {
        MainActivity activity = Launch.app().get();
        // Sent before the report is read, and the looper is drained so the event is handled first.
        PluginHub.INSTANCE.dispatchEvent("level", 0, "3");
        Launch.idle();
        JSONObject report = new JSONObject(activity.toString());
        // Comparing the reparsed report's text with the hub's shows that the activity's toString
        // is the hub's report.
        assertEquals(report.toString(), PluginHub.INSTANCE.toString());
        // SettingsBridge adds its session values.
        assertEquals("3", report.getString("level"));
        // All names are hidden (""): methods are left out, the field INSTANCE overwrites the class name.
        assertEquals("{\"\":\"INSTANCE\"}", report.getJSONObject("").toString());

        // Not initialized: the activity's own text.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        // The text is not JSON, so it is the activity's ordinary toString.
        assertFalse(second.toString().startsWith("{"));
    }
}
