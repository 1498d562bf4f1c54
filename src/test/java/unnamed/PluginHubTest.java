/*
 * Calls the PluginHub singleton after a full app launch and checks how its queries, events, log
 * events and custom commands fan out to the registered plug-ins. Recorder acts as an extra plug-in
 * that logs every call it gets, which exposes the order and filtering the hub applies. Some tests
 * reach by reflection into the tracker's attribution object, the hub's mainPlugin field and
 * Adjust's activity handler, and put each back when done. Launch.idle() ends most tests; where its
 * result is compared with an empty list, the test expects it to have produced nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talmevan.soli.Launch;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J04-J10: the game's calls through PluginHub and its plug-ins, after a launch. */
@RunWith(RobolectricTestRunner.class)
public class PluginHubTest {
    private final PluginHub hub = PluginHub.INSTANCE;

    /** Records what reaches it; answers string, int and boolean queries. */
    static class Recorder implements EventSink {
        final List<String> calls = new ArrayList<>();
        /**
         * Messages with an empty package are not recorded, so only messages naming a plug-in show
         * up in calls.
         */
        @Override public void onMessage(String pkg, int level, boolean o, String msg) {
            if (!pkg.isEmpty()) calls.add("message " + pkg + " " + level + " " + o + " " + msg);
        }
        @Override public void notifyEvent(String key, int arg, String param) { calls.add("event " + key + " " + arg + " " + param); }
        /**
         * arg is left out of the record, so only command, code, flag and ref are compared.
         */
        @Override public void dispatchCall(String cmd, int code, boolean f, String ref, Object arg) { calls.add("call " + cmd + " " + code + " " + f + " " + ref); }
        /**
         * Brackets make an empty key or value visible in the recorded text.
         */
        @Override public void putValue(String key, int type, String value) { calls.add("put [" + key + "] " + type + " [" + value + "]"); }
        /**
         * The three read methods answer fixed values "r", 7 and true, so a query returning one of
         * them shows that the Recorder was asked.
         */
        @Override public String readString(String key, int arg, String param) { return "r"; }
        @Override public Integer readInt(String key, int arg, String param) { return 7; }
        @Override public Boolean readBoolean(String key, int arg, String param) { return true; }
    }

    @Before
    public void launch() throws Exception {
        Launch.app();
        Launch.idle();
    }

    @Test
    public void queriesFirstAnswerWinsDefaultsEmptyKeyRefused() throws Exception {
        // Defaults when no plug-in answers (queryBoolean: ActivityBridge always answers, false).
        assertEquals("", hub.queryString("none", 0, null));
        assertEquals(-1, hub.queryInt("none", 0, null));
        assertEquals(-1L, hub.queryLong("none", 0, null));
        assertEquals(-1f, hub.queryFloat("none", 0, null), 0f);
        assertEquals(-1.0, hub.queryDouble("none", 0, null), 0.0);
        assertNull(hub.queryObject("none", 0, null));
        assertFalse(hub.queryFlag("none", null, 0));
        assertFalse(hub.queryBoolean("none", 0, null));
        Launch.idle();

        Recorder last = new Recorder();
        hub.register(last);
        // The first plug-in that answers wins: the last one only when all before it answer null.
        assertEquals("r", hub.queryString("none", 0, null));
        assertEquals(7, hub.queryInt("none", 0, null));
        // Still false although the Recorder would answer true: ActivityBridge answers first.
        assertFalse(hub.queryBoolean("none", 0, null));
        // After "stored" is written under "web_zz", the query answers it even though
        // ActivityBridge answers that key with a class name (see activityBridgeAnswers).
        hub.dispatchEvent("web_zz", 0, "stored");
        assertEquals("stored", hub.queryString("web_zz", 0, null)); // SettingsBridge before ActivityBridge
        assertEquals(List.of(), Launch.idle()); // JsBridge drops the hub's log lines that are not JSON

        // An empty key is refused before any plug-in or the log sees it.
        assertEquals("", hub.queryString("", 0, null));
        assertEquals(-1, hub.queryInt("", 0, null));
        assertFalse(hub.queryFlag("", null, 0));
        assertEquals(List.of(), Launch.idle());
    }

    @Test
    public void commandsReachEveryPlugin() throws Exception {
        Recorder last = new Recorder();
        hub.register(last);
        hub.dispatchEvent("evt", 2, null);
        hub.dispatchLogEvent("log", 3, true, "text");
        hub.dispatchCustom("cmd", 4, true, "ref", last);
        hub.dispatchEvent("", 1, "x");
        hub.dispatchLogEvent("", 1, false, "x");
        hub.dispatchCustom("", 1, false, "x", null);
        // The trailing space in "event evt 2 " shows the hub passed an empty param where null was
        // given, since concatenating null would give "null". The three empty-key calls add
        // nothing.
        assertEquals(List.of("event evt 2 ", "message log 3 true text", "call cmd 4 true ref"), last.calls);
        // Setting the main plug-in needs the hidden command name (""), which the hub refuses as empty.
        assertNull(hub.getMainPlugin());
        Launch.idle();
    }

    @Test
    public void activityBridgeAnswers() throws Exception {
        assertEquals("unnamed.WebViewBridge", hub.queryString("web_zz", 0, null));
        assertTrue(hub.queryBoolean("native_isReady", 0, null));
        Launch.idle();
    }

    @Test
    public void gameEventsBecomeAnalyticsEvents() throws Exception {
        // The cache counts every stored analytics request, so the difference from before counts
        // only this test's events.
        RequestCache cache = RequestCache.Holder.instance();
        int before = cache.getTotalCount();
        // The action name sits under the hidden key ("").
        hub.dispatchLogEvent("key_event", 512, false, "{\"\":\"level_done\",\"score\":3}");
        hub.dispatchLogEvent("KEY_EVENT", 513, false, "{\"\":\"shown\",\"score\":4}");
        hub.dispatchLogEvent("key_event", 514, false, "{\"\":\"other\"}");
        hub.dispatchLogEvent("key_event", 512, false, "{\"x\":1}");
        hub.dispatchLogEvent("key_log", 0, false, "a log line");
        Launch.idle();
        assertEquals(before + 2, cache.getTotalCount());
        String sent = "";
        // Requests are read back from codes 110 and 111, up to 1000 each, and their JSON texts are
        // joined into one string for the checks.
        for (int code : new int[] {110, 111}) {
            for (PendingEvent e : cache.getRequests(code, 1000)) sent += e.getJsonText();
        }
        // Event name and id share the hidden key (""), where the id stands; the rest of the message goes along.
        assertTrue(sent, sent.contains("{\"\":512,") && sent.contains("\"score\":3"));
        assertTrue(sent, sent.contains("{\"\":513,") && sent.contains("\"score\":4"));
    }

    @Test
    public void settingsBridgeIdsListenerAndStore() throws Exception {
        hub.dispatchEvent("device_id_key", 0, "stored");
        hub.dispatchEvent("install_id_key", 0, "stored");
        // Ids come from the tracker (both read hidden keys: ""), never from the store.
        assertEquals(Tracker.INSTANCE.getDeviceId(), hub.queryString("DEVICE_ID_KEY", 0, null));
        assertEquals(Tracker.INSTANCE.getInstallId(), hub.queryString("install_id_key", 0, null));

        // Every other key goes to the session store.
        hub.dispatchEvent("level", 0, "12");
        hub.dispatchEvent("sound", 0, "true");
        Object data = new Object();
        hub.dispatchCustom("data", 0, false, "", data);
        assertEquals("12", hub.queryString("level", 0, null));
        // The stored text "12" reads back both as text and as the int 12, and "true" reads as true
        // through both queryBoolean and queryFlag.
        assertEquals(12, hub.queryInt("level", 0, null));
        assertTrue(hub.queryBoolean("sound", 0, null));
        assertTrue(hub.queryFlag("sound", null, 0));
        // queryObject returns the very object handed to dispatchCustom.
        assertSame(data, hub.queryObject("data", 0, null));

        // The register key is hidden (""): every hub log line (plug-in message "") registers the
        // attribution listener, which reports the attribution to the main plug-in at once.
        Object adjust = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                Tracker.INSTANCE, "impl"), "attribution"), "tracker");
        String attribution = ReflectionHelpers.getField(adjust, "attributionText");
        ReflectionHelpers.setField(adjust, "attributionText", "net");
        Recorder main = new Recorder();
        // mainPlugin is set by reflection for the single query below and cleared right after, so
        // only that query's reports reach main.
        Field f = PluginHub.class.getDeclaredField("mainPlugin");
        f.setAccessible(true);
        f.set(hub, main);
        hub.queryString("level", 0, null);
        f.set(hub, null);
        ReflectionHelpers.setField(adjust, "attributionText", attribution);
        assertEquals(List.of("put [] 1 [net]", "put [] 1 []"), main.calls);
        Launch.idle();
    }

    @Test
    public void jsBridgePreloadAndEndpoint() throws Exception {
        // Cleared first so that the request under -1 can only come from this test.
        PreloadManager.INSTANCE.getRequests().clear();
        // A hub log line that is JSON reaches the preload (level 0: no count); the placement and
        // both ad objects are read under the hidden key, so the placement is -1.
        hub.dispatchEvent("{\"\":", 0, "\"{\\\"n\\\":2}\"}");
        Launch.idle();
        PreloadManager.Request request = PreloadManager.INSTANCE.getRequests().get(-1);
        assertEquals(1, request.getCount());
        assertEquals(2, request.getAd().getInt("n"));
        assertEquals(2, request.getAdData().getInt("n"));

        // With a level, the count; the message name is hidden, so only the plug-in's own "" reaches it.
        new JsBridge().onMessage("", 3, false, "{\"\":\"{}\"}");
        Launch.idle();
        assertEquals(3, PreloadManager.INSTANCE.getRequests().get(-1).getCount());
        // A message without the ad data, or without a payload, is dropped on the main thread.
        new JsBridge().onMessage("", 5, false, "{}");
        new JsBridge().onMessage("", 5, false, null);
        assertEquals(List.of(), Launch.idle());
        assertEquals(3, PreloadManager.INSTANCE.getRequests().get(-1).getCount());

        // The cache command's name is hidden: the hub's commands never set the endpoint.
        hub.dispatchCustom("cache", 0, false, "http://127.0.0.1:9/", null);
        Launch.idle();
        assertEquals("", ReportSender.INSTANCE.getEndpoint());
        new JsBridge().dispatchCall("", 0, false, "http://127.0.0.1:9/", null);
        Launch.idle();
        assertEquals("http://127.0.0.1:9/", ReportSender.INSTANCE.getEndpoint());
        // Resets the shared sender's endpoint for later tests.
        ReportSender.INSTANCE.setEndpoint(null);
    }

    @Test
    public void adjustThroughHub() throws Exception {
        // Adjust's handler stands in, recording the tracked events.
        List<AdjustEvent> tracked = new ArrayList<>();
        // The default Adjust instance's activityHandler is swapped for a proxy of
        // IActivityHandler; the old handler is saved here and put back in the finally block.
        Field f = AdjustInstance.class.getDeclaredField("activityHandler");
        f.setAccessible(true);
        Object saved = f.get(Adjust.getDefaultInstance());
        f.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityHandler.class}, (p, m, a) -> {
                    if (m.getName().equals("trackEvent")) tracked.add((AdjustEvent) a[0]);
                    // A boolean-returning method must get a boolean back, since a proxy returning
                    // null for a primitive return type throws NullPointerException; every other
                    // method gets null.
                    return m.getReturnType() == boolean.class ? false : null;
                }));
        try {
            // The action names are hidden: the hub's commands reach HubPlugin but track nothing,
            // and nobody answers the adid query.
            hub.dispatchCustom("track", 0, false, "{\"\":\"abc123\"}", null);
            assertEquals("", hub.queryString("adid", 0, null));
            assertEquals(List.of(), tracked);

            // Called with the hidden name itself, HubPlugin tracks the event with its parameters;
            // revenue shares that name, so the first branch (event) wins. No token: nothing tracked.
            HubPlugin plugin = new HubPlugin();
            plugin.dispatchCall("", 0, false, "{\"\":\"abc123\",\"k\":\"v\"}", null);
            plugin.dispatchCall("", 0, false, "{\"k\":\"v\"}", null);
            // Text that does not parse as JSON tracks nothing and throws nothing out of
            // dispatchCall.
            plugin.dispatchCall("", 0, false, "not json", null);
            assertEquals(1, tracked.size());
            assertEquals("abc123", tracked.get(0).eventToken);
            assertEquals(Map.of("k", "v"), tracked.get(0).callbackParameters);
            assertNull(tracked.get(0).revenue);
            // readString gives the same Adjust id that the tracker reports.
            assertEquals(Tracker.INSTANCE.getAdjustId(), plugin.readString("", 0, ""));
        } finally {
            f.set(Adjust.getDefaultInstance(), saved);
        }
        Launch.idle();
    }
}
