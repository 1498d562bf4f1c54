/*
 * Exercises the singleton AnalyticsCore after Launch has started the app. Each test starts from an
 * idled main looper and an emptied upload queue, so counts of queued events can be compared before
 * and after a call. The shared callback records every success as "ok" and every failure as
 * "code:message" in heard, which the listener test inspects. The tests also switch off
 * SessionTracker's started flag and the active network, and the flag is put back in a finally
 * block so later tests see a started session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talmevan.soli.Launch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the core started by the application: ids, log level, remote values, listeners, reports. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCoreTest {
    /**
     * AnalyticsCore.INSTANCE is a singleton, so every test here talks to the object the app's
     * start configured.
     */
    private final AnalyticsCore core = AnalyticsCore.INSTANCE;
    private Context context;
    private final List<String> heard = new ArrayList<>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onFailed(String code, String message) {
            heard.add(code + ":" + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Launch.app() supplies the started activity; idling before clearing the queue lets the
        // start's posted work finish, so its events don't count in later assertions.
        context = Launch.app().get().getApplicationContext();
        Launch.idle();
        EventUploadTest.clearQueue();
    }

    @Test
    public void startedCoreKeepsIdsLevelAndValues() throws Exception {
        assertSame(context, core.getAppContext());
        core.setUserId("u-1");
        assertEquals("u-1", core.getUserId());
        // the level shares its hidden preference key with a string stored at the start
        Launch.field(RolloutPreferences.class, EventUploader.Companion.getInstance().getPreferences(),
                "storedValue", -1);
        try {
            core.setLogLevel(4);
            fail("level should be refused");
        } catch (ClassCastException e) {
            // Frame 1 of the stack is checked so that the exception is pinned to the preference
            // read reached from setLogLevel.
            assertTrue(e.getStackTrace()[1].toString().contains("RolloutPreferences.getStoredValue"));
        }
        // A key with no value gives -1 for ints and false for booleans.
        assertEquals(-1, core.getInt("absent"));
        assertFalse(core.getBoolean("absent"));
    }

    @Test
    public void listenersHearReadyAndFailure() {
        core.addListener(callback, false);
        core.notifyReady();
        core.notifyFailed("e1", "down");
        // The recorded list is the assertion message, so a mismatch shows what the callback heard.
        assertTrue(heard.toString(), heard.contains("ok") && heard.contains("e1:down"));
        // before a session has started, listeners and values are refused
        SessionTracker.INSTANCE.setAnalyticsStarted(false);
        try {
            heard.clear();
            // The registration is attempted while no session is started, so it is refused.
            core.addListener(callback, true);
            assertFalse(core.isActive());
            assertEquals(-1, core.getInt("absent"));
            assertEquals("", core.getSessionId());
        } finally {
            // Restored in finally so a failed assertion above cannot leave later tests without a
            // started session.
            SessionTracker.INSTANCE.setAnalyticsStarted(true);
        }
        core.notifyFailed("e2", "x");
        // Only the first registration hears e2; the one attempted without a session added nothing,
        // so heard holds exactly one entry.
        assertEquals(1, heard.size());
    }

    @Test
    public void tryReportAndUncaughtExceptionsReachTheReporter() throws Exception {
        // While a network is available, tryReport's result follows whether Tracker is enabled.
        assertEquals(Tracker.INSTANCE.isEnabled(), core.tryReport(context));
        int online = EventUploadTest.queued(512).size();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tryReport returns true and, once the looper runs, one more
        // type-512 event is queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(core.tryReport(context));
        Launch.idle();
        assertEquals(online + 1, EventUploadTest.queued(512).size());

        // An exception that no thread catches is recorded through ReportCallback as an analytics event.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lost");
        }, "worker");
        worker.start();
        // join waits until the thread has died, so the uncaught handler has run before idling
        // drains what it posted.
        worker.join();
        Launch.idle();
        assertEquals(online + 2, EventUploadTest.queued(512).size());
    }
}
