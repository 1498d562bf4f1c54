package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.talmevan.soli.Launch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** J18: a game event is queued, stored and handed to the upload; batches of 40 and back-off. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private HttpServer server;
    private Context context;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        context = Launch.app().get().getApplicationContext();
        clearQueue();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static Object field(Class<?> type, Object target, String name, Object... value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        if (value.length > 0) f.set(target, value[0]);
        return f.get(target);
    }

    /** The queued uploads whose event type (the hidden-key entry "") is [type]. */
    static List<PendingEvent> queued(int type) {
        List<PendingEvent> found = new ArrayList<>();
        for (int code : new int[] {111, 110}) {
            for (PendingEvent e : RequestCache.Holder.instance().getRequests(code, 100000)) {
                if (e.getJson().optInt("") == type) found.add(e);
            }
        }
        return found;
    }

    static void clearQueue() {
        RequestCache cache = RequestCache.Holder.instance();
        for (int code : new int[] {111, 110}) cache.removeRequests(cache.getRequests(code, 100000));
    }

    /** Sets the config's app id, which the upload address starts with, and lets the uploader read it again. */
    private void setAppId(String appId) throws Exception {
        JsonConfigLoader.getConfig(context).put(JsonConfigLoader.appIdKey, appId);
        field(JsonConfigLoader.class, null, "cachedAppId", "");
        field(ReportUploader.class, ReportUploader.Companion.getInstance(), "initialized", false);
        ReportUploader.Companion.getInstance().init(context);
    }

    private static Handler handler() {
        return EventUploader.Companion.getHandler();
    }

    @Test
    public void gameEventStopsAtTheHiddenHeaderName() throws Exception {
        setAppId("http://127.0.0.1:" + server.getAddress().getPort() + "/e?t=");
        PluginHub.INSTANCE.dispatchLogEvent(AdEventType.KEY_EVENT, 512, false,
                new JSONObject().put("", "level_done").put("score", 7).toString());
        Launch.idle();
        List<PendingEvent> events = queued(512);
        assertEquals(1, events.size());
        assertEquals(7, events.get(0).getJson().getInt("score"));
        assertEquals(110, events.get(0).getPriority());
        // the SQLite insert is refused (hidden table name): the event stays queued in memory only
        assertEquals(-1L, events.get(0).getSentAt());
        assertTrue(handler().hasMessages(1001));

        ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS);
        try {
            shadowOf(handler().getLooper()).idle();
            fail("upload thread should stop");
        } catch (IllegalStateException e) {
            Throwable cause = e.getCause();
            assertTrue(String.valueOf(cause), cause instanceof IllegalArgumentException
                    && "name is empty".equals(cause.getMessage())
                    && cause.getStackTrace()[3].toString().contains("ReportUploader.upload"));
        } finally {
            Method start = EventUploader.class.getDeclaredMethod("startHandler");
            start.setAccessible(true);
            start.invoke(EventUploader.Companion.getInstance());
        }
        assertTrue(requests.isEmpty());
        assertEquals(1, queued(512).size());
    }

    @Test
    public void failedUploadRetriesBatchOf40AndBacksOff() throws Exception {
        setAppId("");
        ((BackoffTimer) field(EventUploader.class, null, "backoff")).reset();
        RequestCache cache = RequestCache.Holder.instance();
        for (int i = 0; i < 30; i++) {
            cache.addRequest(110, new JSONObject().put("n", i));
            cache.addRequest(111, new JSONObject().put("n", i));
        }
        EventUploader uploader = EventUploader.Companion.getInstance();
        long[] waits = new long[2];
        for (int round = 0; round < 2; round++) {
            uploader.sendUploadMessage();
            shadowOf(handler().getLooper()).idle();
            handler().removeCallbacksAndMessages(null);
            uploader.scheduleUpload();
            waits[round] = shadowOf(handler().getLooper()).getNextScheduledTaskTime().toMillis()
                    - SystemClock.uptimeMillis();
        }
        assertEquals(10000L, waits[0]);
        assertEquals(15000L, waits[1]);
        // priority events first, the rest of the 40 from the standard ones
        int[] retried = new int[2];
        for (PendingEvent e : cache.getRequests(111, 100)) retried[0] += e.getRetryCount();
        for (PendingEvent e : cache.getRequests(110, 100)) retried[1] += e.getRetryCount();
        assertEquals(60, retried[0]);
        assertEquals(20, retried[1]);
        assertEquals(2, cache.getRequests(110, 100).get(9).getRetryCount());
        assertEquals(0, cache.getRequests(110, 100).get(10).getRetryCount());
        // a backlog over 40 is retried soon, a short queue after a minute
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleRetry();
        assertEquals(15000L, shadowOf(handler().getLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis());
        clearQueue();
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleRetry();
        assertEquals(70000L, shadowOf(handler().getLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis());
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleDelayed(1111, 120000);
    }
}
