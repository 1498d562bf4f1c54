/*
 * Covers the device identity helpers after the Application's start, using the main looper's shadow
 * to control time. The query id tests compare what fetchQueryId delivers with the id the start
 * stored in the prefs file named by ConfigKeys; the time-out test removes the id service's queued
 * answers so only the 5 s time-out can answer. Root detection is checked by swapping Build.TAGS
 * through reflection and clearing RootDetector's checkedCache between calls, and the locale test
 * runs under a German-Austrian configuration with mcc 262.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Looper
import android.os.Message
import com.talmevan.soli.Launch
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** J24: DeviceIdentifier (started by the Application), RootDetector, LocaleUtils, DeviceInfo, AppInfo. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdentityTest {
    /**
     * A getter, so each use fetches the current application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private fun storedQueryId() = app.getSharedPreferences(ConfigKeys.prefsFileName(), 0).getString(ConfigKeys.queryIdPrefKey(), "")

    /** Drops the id service's pending answers from the main queue, as if it never answered. */
    private fun dropServiceAnswers(): List<Runnable> {
        val found = ArrayList<Message>()
        // mMessages is the head of the queue's linked list of pending messages; following next
        // visits each of them.
        var m: Message? = ReflectionHelpers.getField(Looper.getMainLooper().queue, "mMessages")
        while (m != null) {
            // The prefix also matches nested classes of cn.shuzilm.core.Main, such as its
            // callbacks.
            if (m.callback?.javaClass?.name?.startsWith("cn.shuzilm.core.Main") == true) found.add(m)
            m = ReflectionHelpers.getField(m, "next")
        }
        val answers = found.map { it.callback }
        // Removing by callback unschedules each answer; the Runnables are returned so a test can
        // run a late answer by hand.
        for (f in found) f.target.removeCallbacks(f.callback)
        return answers
    }

    @Test
    fun applicationStartCollectsDeviceInfoAndQueryId() {
        Launch.app()
        Launch.idle()
        val queryId = storedQueryId()!!
        assertTrue(queryId.isNotEmpty())
        var got = ""
        DeviceIdentifier.fetchQueryId(app, 1) { got = it }
        // Idling delivers the service's answer to the callback.
        Launch.idle()
        assertEquals(queryId, got)
        // Every field key is hidden (""): the fields share one entry, which getInfo reads.
        val info = DeviceIdentifier.collectDeviceInfo()
        assertEquals(setOf(""), info.keys)
        assertEquals(info[""].toString(), DeviceIdentifier.getInfo(""))
        assertEquals("", DeviceIdentifier.getInfo("absent"))
    }

    @Test
    fun queryIdTimeOut() {
        Launch.app()
        Launch.idle()
        val saved = storedQueryId()!!
        val got = ArrayList<String>()
        DeviceIdentifier.fetchQueryId(app, 2) { got.add(it) }
        dropServiceAnswers()
        // After 4.9 s the time-out has not fired, so nothing has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertTrue(got.isEmpty())
        // Another 0.2 s passes the 5 s mark and the time-out hands back the saved id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf(saved), got) // the saved id after 5 s

        // Nothing saved: the time-out gives nothing, the late answer still reaches the caller.
        app.getSharedPreferences(ConfigKeys.prefsFileName(), 0).edit().clear().commit()
        DeviceIdentifier.fetchQueryId(app, 3) { got.add(it) }
        val answers = dropServiceAnswers()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, got.size)
        // Running the dropped answer by hand plays the late reply: it still reaches the caller and
        // stores the id again.
        answers.single().run()
        assertEquals(listOf(saved, saved), got)
        assertEquals(saved, storedQueryId())
    }

    private fun rooted(tags: String?): Boolean {
        // TAGS is a static final field, so it is replaced through reflection before the check
        // reads it.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        return RootDetector.isRooted()
    }

    @Test
    fun rootDetectionOnCleanDevice() {
        val tags = Build.TAGS
        // Setting checkedCache to false forces a fresh check instead of the remembered result.
        ReflectionHelpers.setField(RootDetector, "checkedCache", false)
        // No listed path exists (all hidden: File("")); the hidden tag marker "" is found in any build tags.
        assertTrue(rooted("release-keys"))
        assertTrue(rooted(null)) // cached
        ReflectionHelpers.setField(RootDetector, "checkedCache", false)
        // With the cache cleared and no tags at all, nothing matches and the device reads as not
        // rooted.
        assertFalse(rooted(null))
        ReflectionHelpers.setField(RootDetector, "checkedCache", false)
        // The original tags are put back and the cache cleared, so later tests see the real build.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
    }

    @Test
    @Config(qualifiers = "mcc262-de-rAT")
    fun localeFieldsFollowConfiguration() {
        // The configuration qualifiers give country AT, language de and mcc 262.
        assertEquals("AT", LocaleUtils.getCountry(app))
        assertEquals("de", LocaleUtils.language)
        assertEquals(262, LocaleUtils.getMcc(app))
        assertEquals("AT", DeviceInfo.getLocale(app).country)
        // The telephony service name is hidden: the code falls back to the system locale.
        assertEquals("AT", AppInfo.getCountryCode(app))
    }
}
