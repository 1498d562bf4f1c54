/*
 * Checks the attribution path the Application sets up, reaching the nested AdjustManager through
 * the private fields Tracker.impl, SdkConfig.attribution and AttributionClient.tracker. Adjust's
 * log output is captured by installing a dynamic proxy as its ILogger that keeps only error and
 * warn messages; the logger is reset to null after each test. The second test calls the private
 * onAttributionChanged by reflection, first with a built AdjustAttribution and then with null, and
 * follows the JSON the manager keeps, the stored preference and the calls to listeners.
 */
package unnamed

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.ILogger
import com.talmevan.soli.Launch
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** J23: the Application starts Tracker -> SdkConfig -> AttributionClient -> AdjustManager -> Adjust. */
@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val errors = ArrayList<String>() // Adjust's errors and warnings

    @After
    fun resetLogger() = AdjustFactory.setLogger(null)

    private fun captureAdjustErrors() {
        AdjustFactory.setLogger(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILogger::class.java)) { _, m, a ->
            if (m.name == "error" || m.name == "warn") errors.add(a[0] as String)
            null
        } as ILogger)
    }

    private fun adjustManager(): AdjustManager {
        // Passing the Kotlin object Tracker as the target reads the field of its single instance.
        val sdk: SdkConfig = ReflectionHelpers.getField(Tracker, "impl")
        return ReflectionHelpers.getField(ReflectionHelpers.getField<AttributionClient>(sdk, "attribution"), "tracker")
    }

    @Test
    fun startStopsAtHiddenEnvironmentName() {
        Launch.app()
        // Again as the Application's start did (Tracker.init runs once): the config's one entry gives the
        // app token; the environment name is hidden (""), so Adjust refuses the config.
        captureAdjustErrors()
        SdkConfig().attach(RuntimeEnvironment.getApplication())
        assertTrue(errors.toString(), errors.contains("AdjustConfig not initialized correctly"))
        // Events still go to Adjust, which was never started; their hidden parameter names are refused.
        errors.clear()
        Tracker.track(RuntimeEnvironment.getApplication(), "level_end", mapOf("" to 3))
        // The parameter with the "" name is what Adjust reports as empty.
        assertTrue(errors.toString(), errors.contains("%s parameter %s is empty"))
        assertTrue(errors.toString(), errors.any { it.startsWith("Adjust not initialized") })
        assertEquals("", Tracker.userKey)
        assertEquals("", Tracker.deviceId) // the hidden override key is set in the config: its value is the hidden ""
    }

    @Test
    fun attributionBecomesJsonAndNotifiesListeners() {
        Launch.app()
        val heard = ArrayList<String>()
        val listener = object : Listener {
            override fun onAttributionChanged(value: String) { heard.add(value) }
        }
        // true asks to be told at once, so the current value, "" before anything is received,
        // arrives before any change.
        Tracker.addListener(listener, true)
        assertEquals(listOf(""), heard) // told at once: nothing received yet

        val attribution = AdjustAttribution().apply { network = " net "; adid = " id1 "; campaign = "c" }
        val change = AdjustManager::class.java.getDeclaredMethod("onAttributionChanged",
            android.content.Context::class.java, PreferenceStore::class.java, AdjustAttribution::class.java)
        // isAccessible lifts the private modifier so invoke can call it.
        change.isAccessible = true
        val store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "")
        change.invoke(adjustManager(), RuntimeEnvironment.getApplication(), store, attribution)
        Launch.idle()

        // All field names are hidden (""): each put overwrites the one key, the last with the hidden "".
        assertEquals("{\"\":\"\"}", adjustManager().attributionJson.toString())
        // Listeners receive the attribution's toString, not the JSON built from it.
        assertEquals(listOf("", attribution.toString()), heard)
        assertEquals("{\"\":\"\"}", store!!.getString("attribution", ""))

        Tracker.removeListener(listener)
        // With the listener removed, a null attribution clears the JSON to {} and reaches nobody,
        // so heard keeps its two entries.
        change.invoke(adjustManager(), RuntimeEnvironment.getApplication(), store, null)
        assertEquals(2, heard.size)
        assertEquals("{}", adjustManager().attributionJson.toString())
    }
}
