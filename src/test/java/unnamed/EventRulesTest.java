/*
 * Tests how AnalyticsManager and EventBuilder turn messages into events and decide whether to keep
 * and send them. Game messages come in through PluginHub.dispatchLogEvent with a type and a JSON
 * body; a message of type 511 yields no findable event. Sampling is driven by private rates and
 * the rollout bucket set through Launch.field. The priority test checks that types 112 and 113 map
 * to upload code 111 and all others to 110, and that PendingEvent stores any priority other than
 * 111 as 110.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.talmevan.soli.Launch.field;

import com.talmevan.soli.Launch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: events built from game messages; key, sampling and drop rules; upload codes 110/111. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
    private final AnalyticsManager manager = AnalyticsManager.Companion.getInstance();

    @Before
    public void setUp() throws Exception {
        Launch.app();
        EventUploadTest.clearQueue();
    }

    @Test
    public void gameMessageBuildsAnEvent() throws Exception {
        // The "" entry holds the name the manager files the event under, here shop_open.
        PluginHub.INSTANCE.dispatchLogEvent(AdEventType.KEY_EVENT, 513, false,
                new JSONObject().put("", "shop_open").put("item", "sword").toString());
        PluginHub.INSTANCE.dispatchLogEvent(AdEventType.KEY_EVENT, 511, false,
                new JSONObject().put("", "ignored").toString());
        Launch.idle();
        EventBuilder event = manager.findEvent(513, "shop_open");
        assertTrue(event instanceof PlainEvent);
        JSONObject json = event.getJson();
        assertEquals("sword", json.getString("item"));
        assertEquals(513, json.getInt(""));  // the message's "" entry is refused by the hidden key rule
        assertEquals(1, EventUploadTest.queued(513).size());
        // The 511 message left no event behind.
        assertNull(manager.findEvent(511, "ignored"));
    }

    @Test
    public void keyRuleAndSampling() throws Exception {
        EventBuilder event = new PlainEvent(216, "k");
        // putString returns the builder, so calls chain.
        event.putString("", "refused").putString("a", "b");
        assertEquals(216, event.getJson().getInt(""));
        assertEquals("b", event.getJson().getString("a"));
        // After disable() the key rule no longer applies, so the "" entry is written.
        event.disable().putString("", "taken");
        assertEquals("taken", event.getJson().getString(""));

        assertTrue(event.shouldSend());
        field(RolloutPreferences.class, EventUploader.Companion.getInstance().getPreferences(), "bucket", 50);
        field(EventBuilder.class, event, "remoteSampleRate", 0.3f);
        // With bucket 50, a remote rate of 0.3 keeps the event and 0.6 drops it.
        assertTrue(event.shouldSend());
        field(EventBuilder.class, event, "remoteSampleRate", 0.6f);
        assertFalse(event.shouldSend());
        field(EventBuilder.class, event, "remoteSampleRate", 0f);
        field(EventBuilder.class, event, "localSampleRate", 1f);
        // A local rate of 1 drops the event even with the remote rate at 0.
        assertFalse(event.shouldSend());

        // a sampled-out event is dropped: forgotten by the manager, never queued, not sent again
        EventBuilder kept = manager.createEvent(217, "r", "", null);
        assertSame(kept, manager.findEvent(217, "r"));
        field(EventBuilder.class, kept, "localSampleRate", 1f);
        // send() returns false for a sampled-out event and removes it from the manager.
        assertFalse(kept.send());
        assertNull(manager.findEvent(217, "r"));
        field(EventBuilder.class, kept, "localSampleRate", 0f);
        // Even with the local rate back at 0 the dropped event is not sent, and no type-217 entry
        // reaches the queue.
        assertFalse(kept.send());
        Launch.idle();
        assertEquals(0, EventUploadTest.queued(217).size());
    }

    @Test
    public void priorityTypesUploadFirst() {
        for (int type : new int[] {112, 113}) {
            assertEquals(111, manager.getEventCode(new PlainEvent(type, "")));
        }
        for (int type : new int[] {216, 217, 219, 511, 512, 513, 999}) {
            assertEquals(110, manager.getEventCode(new PlainEvent(type, "")));
        }
        // The start event is of type 113; once sent and idled, its queued entry carries priority
        // 111.
        manager.createStartEvent("boot").send();
        Launch.idle();
        assertEquals(111, EventUploadTest.queued(113).get(0).getPriority());
        PendingEvent stored = new PendingEvent();
        stored.setPriority(111);
        assertEquals(111, stored.getPriority());
        stored.setPriority(7);
        // Any priority other than 111 is stored as 110.
        assertEquals(110, stored.getPriority());
    }
}
