/*
 * Follows events from the in-memory RequestCache through EventUploader's handler thread to
 * ReportUploader, with a local HttpServer that records each request line and answers 200 with no
 * body. Each test gets a fresh upload looper: the old one is quit and startHandler is invoked by
 * reflection, and uploadStops drains the looper, expects its thread to die and starts a new one.
 * The static helpers queued and clearQueue read and empty both priority lists, 111 then 110, and
 * the other tests in this package use them too. The config's app id, with which the upload address
 * begins, is saved before each test and restored afterwards.
 */
package unnamed;

import static com.talmevan.soli.Launch.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.talmevan.soli.Launch;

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
    /**
     * A CopyOnWriteArrayList, because the server's thread adds to it while the test thread reads
     * it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Object appIdEntry;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reports later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        context = Launch.app().get().getApplicationContext();
        Launch.idle();
        clearQueue();
        // The original app id is kept so tearDown can restore it.
        appIdEntry = JsonConfigLoader.getConfig(context).get(JsonConfigLoader.appIdKey);
        // An earlier test may have run the upload thread into a hidden string (it died) or left it messages
        handler().getLooper().quit();
        startHandler();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        if (appIdEntry != null) setAppId(appIdEntry);
    }

    /** The queued uploads whose event type (the hidden-key entry "") is [type]. */
    static List<PendingEvent> queued(int type) {
        List<PendingEvent> found = new ArrayList<>();
        for (int code : new int[] {111, 110}) {
            // 100000 is a limit high enough to fetch every queued entry.
            for (PendingEvent e : RequestCache.Holder.instance().getRequests(code, 100000)) {
                // optInt gives 0 when the entry is missing, so only types other than 0 are told
                // apart reliably.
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
    private void setAppId(Object appId) throws Exception {
        JsonConfigLoader.getConfig(context).put(JsonConfigLoader.appIdKey, appId);
        // Clearing cachedAppId and the initialized flag makes init read the new value instead of
        // the remembered one.
        field(JsonConfigLoader.class, null, "cachedAppId", "");
        field(ReportUploader.class, ReportUploader.Companion.getInstance(), "initialized", false);
        ReportUploader.Companion.getInstance().init(context);
    }

    private static Handler handler() {
        return EventUploader.Companion.getHandler();
    }

    /** Runs the upload thread to its end; it dies on a hidden string: returns why, and starts a new one. */
    private static Throwable uploadStops() throws Exception {
        try {
            // idle() runs every due message; the test expects it to fail with an
            // IllegalStateException whose cause is the error that ended the thread.
            shadowOf(handler().getLooper()).idle();
            fail("upload thread should stop");
            return null;
        } catch (IllegalStateException e) {
            return e.getCause();
        } finally {
            // The finally block leaves a running handler for the next step whether or not the
            // thread stopped.
            startHandler();
        }
    }

    private static void startHandler() throws Exception {
        Method start = EventUploader.class.getDeclaredMethod("startHandler");
        start.setAccessible(true);
        start.invoke(EventUploader.Companion.getInstance());
    }

    private static boolean thrownIn(Throwable e, String method) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.toString().contains(method)) return true;
        }
        return false;
    }

    private static long nextTaskIn() {
        // The scheduled time minus the current uptime is the wait still left, e.g. 5000 for a task
        // posted 5 s ahead with the clock unmoved.
        return shadowOf(handler().getLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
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
        // the SQLite insert is refused (hidden database name): the event stays queued in memory only
        assertEquals(-1L, events.get(0).getId());
        assertTrue(handler().hasMessages(1001));

        // 61 s passes the one-minute wait, so the pending upload becomes due.
        ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS);
        Throwable stop = uploadStops();
        assertTrue(String.valueOf(stop), stop instanceof IllegalArgumentException
                && "name is empty".equals(stop.getMessage()) && thrownIn(stop, "ReportUploader.upload"));
        // No request reached the server, and the event is still queued for a later try.
        assertTrue(requests.isEmpty());
        assertEquals(1, queued(512).size());
    }

    @Test
    public void failedUploadRetriesPriorityFirstAndWaits() throws Exception {
        setAppId("");  // no app id: the upload is refused before any request
        RequestCache cache = RequestCache.Holder.instance();
        // 30 entries at each priority make 60 in all, more than a batch of 40.
        for (int i = 0; i < 30; i++) {
            cache.addRequest(110, new JSONObject().put("n", i));
            cache.addRequest(111, new JSONObject().put("n", i));
        }
        EventUploader.Companion.getInstance().sendUploadMessage();
        // marking the batch for retry writes to SQLite, whose database name is hidden
        Throwable stop = uploadStops();
        assertTrue(String.valueOf(stop), stop instanceof StringIndexOutOfBoundsException
                && thrownIn(stop, "DatabaseHelper.update"));
        // The first priority-111 entry shows one retry, while the next one and the first 110 entry
        // show none.
        assertEquals(1, cache.getRequests(111, 40).get(0).getRetryCount());
        assertEquals(0, cache.getRequests(111, 40).get(1).getRetryCount());
        assertEquals(0, cache.getRequests(110, 40).get(0).getRetryCount());

        // next upload: soon while more than 40 wait, else after a minute; a back-off adds to both
        EventUploader uploader = EventUploader.Companion.getInstance();
        // A null target reads the static backoff field.
        BackoffTimer backoff = (BackoffTimer) field(EventUploader.class, null, "backoff");
        backoff.reset();
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleRetry();
        // 60 entries wait, more than 40, so with no back-off the next upload comes after 5 s.
        assertEquals(5000L, nextTaskIn());
        backoff.increaseBackoff();
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleUpload();
        // The back-off delay is added to the 5 s.
        assertEquals(5000L + backoff.getDelay(), nextTaskIn());
        clearQueue();
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleRetry();
        // With the queue empty the wait is one minute plus the back-off.
        assertEquals(60000L + backoff.getDelay(), nextTaskIn());
        // Resetting the back-off lets later tests start without extra delay.
        backoff.reset();
        handler().removeCallbacksAndMessages(null);
        uploader.scheduleDelayed(1111, 120000);
    }
}
