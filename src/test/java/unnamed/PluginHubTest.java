package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talmevan.soli.Launch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J04-J10: the game's calls through PluginHub and its plug-ins, after a launch. */
@RunWith(RobolectricTestRunner.class)
public class PluginHubTest {
    private final PluginHub hub = PluginHub.INSTANCE;

    /** A plug-in that records what reaches it and answers every query. */
    static class Recorder implements EventSink {
        final List<String> calls = new ArrayList<>();
        @Override public void onMessage(String pkg, int level, boolean o, String msg) {
            if (!pkg.isEmpty()) calls.add("message " + pkg + " " + level + " " + o + " " + msg);
        }
        @Override public void notifyEvent(String key, int arg, String param) { calls.add("event " + key + " " + arg + " " + param); }
        @Override public void dispatchCall(String cmd, int code, boolean f, String ref, Object arg) { calls.add("call " + cmd + " " + code + " " + f + " " + ref); }
        @Override public void putValue(String key, int type, String value) { calls.add("put [" + key + "] " + type + " [" + value + "]"); }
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
        assertFalse(hub.queryBoolean("none", 0, null));
        assertEquals(WebViewBridge.class.getName(), hub.queryString("web_zz", 0, null));
        hub.dispatchEvent("web_zz", 0, "stored");
        assertEquals("stored", hub.queryString("web_zz", 0, null));
        assertFalse(Launch.idle().isEmpty());

        // An empty key is refused before any plug-in or the log sees it.
        assertEquals("", hub.queryString("", 0, null));
        assertEquals(-1, hub.queryInt("", 0, null));
        assertFalse(hub.queryBoolean("", 0, null));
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
        for (int code : new int[] {110, 111}) {
            for (PendingEvent e : cache.getRequests(code, 1000)) sent += e.getJsonText();
        }
        assertTrue(sent, sent.contains("level_done") && sent.contains("shown"));
    }

    @Test
    public void settingsBridgeIdsListenerAndStore() throws Exception {
        hub.dispatchEvent("device_id_key", 0, "stored");
        hub.dispatchEvent("install_id_key", 0, "stored");
        // Ids come from the tracker; both read hidden keys, so they are "" (never the stored value).
        assertEquals(Tracker.INSTANCE.getDeviceId(), hub.queryString("DEVICE_ID_KEY", 0, null));
        assertEquals(Tracker.INSTANCE.getInstallId(), hub.queryString("install_id_key", 0, null));
        assertEquals("", hub.queryString("device_id_key", 0, null));

        // Every other key goes to the session store.
        hub.dispatchEvent("level", 0, "12");
        hub.dispatchEvent("sound", 0, "true");
        Object data = new Object();
        hub.dispatchCustom("data", 0, false, "", data);
        assertEquals("12", hub.queryString("level", 0, null));
        assertEquals(12, hub.queryInt("level", 0, null));
        assertEquals(12L, hub.queryLong("level", 0, null));
        assertEquals(12.0, hub.queryDouble("level", 0, null), 0.0);
        assertTrue(hub.queryBoolean("sound", 0, null));
        assertTrue(hub.queryFlag("sound", null, 0));
        assertSame(data, hub.queryObject("data", 0, null));

        // The register key is hidden (""): every hub log line (plug-in message "") registers the
        // attribution listener, which reports the attribution to the main plug-in at once.
        Recorder main = new Recorder();
        Field f = PluginHub.class.getDeclaredField("mainPlugin");
        f.setAccessible(true);
        f.set(hub, main);
        hub.queryString("level", 0, null);
        assertEquals(List.of("put [] 1 []", "put [] 1 []"), main.calls);
        f.set(hub, null);
        Launch.idle();
    }

    @Test
    public void jsBridgePreloadAndEndpoint() throws Exception {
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
        new JsBridge2().onMessage("", 3, false, "{\"\":\"{}\"}");
        Launch.idle();
        assertEquals(3, PreloadManager.INSTANCE.getRequests().get(-1).getCount());

        // The cache command's name is hidden: the hub's commands never set the endpoint.
        hub.dispatchCustom("cache", 0, false, "http://127.0.0.1:9/", null);
        Launch.idle();
        assertEquals("", ReportSender.INSTANCE.getEndpoint());
        new JsBridge2().dispatchCall("", 0, false, "http://127.0.0.1:9/", null);
        Launch.idle();
        assertEquals("http://127.0.0.1:9/", ReportSender.INSTANCE.getEndpoint());
        ReportSender.INSTANCE.setEndpoint(null);
    }

    @Test
    public void adjustThroughHub() throws Exception {
        // The action names are hidden: the hub's calls reach HubPlugin but track nothing, and the
        // adid query is answered by nobody.
        ShadowLog.clear();
        hub.dispatchCustom("track", 0, false, "{\"\":\"abc123\"}", null);
        assertEquals("", hub.queryString("adid", 0, null));
        Launch.idle();
        assertEquals(List.of(), ShadowLog.getLogsForTag("Adjust"));

        // Called with the hidden name itself, HubPlugin tracks the event; revenue shares that name,
        // so the first branch (event) wins.
        HubPlugin plugin = new HubPlugin();
        plugin.dispatchCall("", 0, false, "{\"\":\"abc123\",\"k\":\"v\"}", null);
        assertEquals(Tracker.INSTANCE.getAdjustId(), plugin.readString("", 0, ""));
        Launch.idle();
        System.out.println("ADJUST " + ShadowLog.getLogsForTag("Adjust"));
    }
}
