/*
 * Drives IntentLauncher with a launched activity under Robolectric and reads back the intents it
 * started from the application shadow's queue of started activities. The first test checks the
 * intents for a URL, the app's own launch entry and a feedback mail. The second makes activity
 * resolution strict so that no app can take an intent, and checks the false results. The third
 * checks how settingsToJson types the config's values.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import com.talmevan.soli.Launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J26: the game calls IntentLauncher with its activity. Every intent action name is hidden (""). */
@RunWith(RobolectricTestRunner::class)
class IntentLauncherTest {
    /**
     * nextStartedActivity takes the oldest started intent off the queue, so each read consumes
     * one, and null means nothing further was started.
     */
    private val started get() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun opensUrlsAppsAndMail() {
        val activity = Launch.app().get()
        assertTrue(IntentLauncher.openUrl(activity, "https://example.com/a"))
        var intent = started
        assertEquals("https://example.com/a", intent.dataString)
        assertEquals("", intent.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // An empty URL gives false and starts nothing, as the null read after it confirms.
        assertFalse(IntentLauncher.openUrl(activity, ""))
        assertNull(started)

        // No url given: the hidden key reads the config's one entry, whose text is opened.
        assertTrue(IntentLauncher.openWebsite(activity, null))
        assertEquals(JsonConfigLoader.getConfig(activity).optString(""), started.dataString)

        assertTrue(IntentLauncher.launchApp(activity, activity.packageName))
        assertEquals("com.talmevan.soli.MainActivity", started.component!!.className)
        // A package that is not installed gives false rather than an exception.
        assertFalse(IntentLauncher.launchApp(activity, "no.such.app"))

        assertTrue(IntentLauncher.sendFeedbackEmail(activity, "a@b.c"))
        intent = started
        // Only the NEW_TASK bit is checked, so other flags the mail intent carries do not affect
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // Extra names are hidden: the last one, the body, holds the app version.
        assertTrue(intent.getStringExtra(""), intent.getStringExtra("")!!.contains("(" + PackageInfo2.getVersionCode(activity, activity.packageName)))
    }

    @Test
    fun intentNoAppCanTake() {
        val activity = Launch.app().get()
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent; the false results show these three calls catch it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertFalse(IntentLauncher.openUrl(activity, "https://example.com/"))
        assertFalse(IntentLauncher.sendEmail(activity, "a@b.c", "s", "b"))
        assertFalse(IntentLauncher.openAppStore(activity, ""))
        // The store listing tries its second address, and nothing catches that one's failure.
        try {
            IntentLauncher.openStoreListing(activity, "x.y")
            fail()
        } catch (expected: ActivityNotFoundException) {
        }
        assertNull(started)
    }

    @Test
    fun settingsJsonTurnsTrueFalseTextsIntoBooleans() {
        val activity = Launch.app().get()
        val config = JsonConfigLoader.getConfig(activity)
        // The values go into the shared config object itself, so the finally block removes them
        // for the tests that follow.
        config.put("a", "TRUE").put("b", "false").put("c", 3)
        try {
            val json = JSONObject(IntentLauncher.settingsToJson())
            assertEquals(true, json.get("a"))
            assertEquals(false, json.get("b"))
            assertEquals(3, json.get("c"))
        } finally {
            config.remove("a"); config.remove("b"); config.remove("c")
        }
    }
}
