/*
 * Drives the AppLifecycleObserver that AnalyticsManager registered during the app's start, calling
 * its activity callbacks directly with the launched MainActivity. firstBannerEvent strips type-511
 * events from the manager until one of the wanted class leads, because getBannerEvent reads the
 * leading 511 event and the open event and the timer share that slot. The second test moves the
 * banner timer with wall-clock sleeps, then moves the system clock with shadow advances, and
 * checks that the report goes out only after 30 s in the background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.talmevan.soli.Launch.field;


import com.talmevan.soli.Launch;
import com.talmevan.soli.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** J19: the analytics lifecycle callbacks, foreground time and the background idle report. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private final AnalyticsManager manager = AnalyticsManager.Companion.getInstance();
    private ActivityController<MainActivity> app;
    private AppLifecycleObserver observer;

    @Before
    public void setUp() throws Exception {
        // the observer the app's start registered on this test's application
        observer = (AppLifecycleObserver) field(AnalyticsManager.class, manager, "lifecycleCallbacks");
        app = Launch.app();
        Launch.idle();
        EventUploadTest.clearQueue();
    }

    /** Removes the leading 511 events (all named "", a hidden name) until one of [kind] comes first. */
    private void firstBannerEvent(Class<?> kind) {
        EventBuilder e;
        while ((e = manager.findEvent(511, "")) != null && !kind.isInstance(e)) manager.removeEvent(e);
    }

    @Test
    public void launchStopsAtTheHiddenPowerServiceName() {
        assertTrue(observer.isLaunched());
        assertTrue(manager.isLaunched());
        try {
            observer.onActivityResumed(app.get());
            fail("resume should stop");
        } catch (NullPointerException e) {
            // The exception's message is also the assertion message, so an unexpected one is shown
            // in the failure.
            assertTrue(e.getMessage(), e.getMessage().contains("PowerManager"));
        }
        // leaving: the timer event shares its hidden name with the open event sent at the launch
        firstBannerEvent(PlainEvent.class);
        try {
            observer.onActivityStopped(app.get());
            fail("stop should stop");
        } catch (ClassCastException e) {
            // Frame 0 must be getBannerEvent: the leading event there is a PlainEvent, not the
            // timer type it is read as.
            assertTrue(e.getStackTrace()[0].toString().contains("getBannerEvent"));
        }
    }

    @Test
    public void backgroundTimeIsReportedAfterIdle() throws Exception {
        firstBannerEvent(ElapsedTimer.class);
        ElapsedTimer banner = manager.getBannerEvent();
        // Pausing fixes a baseline; onStart must then leave the elapsed time unchanged.
        banner.pause();
        long before = banner.getElapsed();
        banner.onStart();  // manual mode: only resume()/pause() move the timer
        assertEquals(before, banner.getElapsed());
        banner.resume();  // what the open tracker's resume does once the screen is on
        Thread.sleep(20);  // the timer reads the wall clock
        observer.onActivityStopped(app.get());
        long foreground = banner.getElapsed();
        // The 20 ms slept between resume and the stop must be counted.
        assertTrue(foreground - before >= 20);
        Thread.sleep(20);
        // 10 s after the stop the idle report has not fired: the elapsed time stays frozen at the
        // stop and nothing of type 511 is queued.
        ShadowSystemClock.advanceBy(10, TimeUnit.SECONDS);
        Launch.idle();
        assertEquals(foreground, banner.getElapsed());
        assertEquals(0, EventUploadTest.queued(511).size());
        // 30 s in the background: the foreground time is sent
        ShadowSystemClock.advanceBy(20, TimeUnit.SECONDS);
        Launch.idle();
        // 10 s plus 20 s reaches the 30 s threshold, and exactly one type-511 event is queued.
        assertEquals(1, EventUploadTest.queued(511).size());
    }
}
