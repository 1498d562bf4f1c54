/*
 * Reads values from three sources once Launch has started the app: RemoteConfig fed with a parsed
 * server answer, the bundled JSON config behind ConfigManager and JsonConfigLoader, and
 * RolloutPreferences on a preferences file of its own. Tests that change shared state put it back:
 * the raw config entry is restored in a finally block, and ConfigManager is initialised again
 * after its config is set to null. Default arguments show each lookup's fallback when a key is
 * missing or its value is not a number.
 */
package unnamed

import android.content.Context
import com.talmevan.soli.Launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J22: lookups in the remote config, the app's own config and the rollout preferences. */
@RunWith(RobolectricTestRunner::class)
class ConfigLookupTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = Launch.app().get().applicationContext
    }

    @Test
    fun remoteLookupsAndDefaults() {
        // Every param is a string; the typed lookups convert it, and text that is not a number
        // reads as -1.
        val answer = JSONObject("""{"params": {"n": "12", "f": "0.25", "on": "1", "off": "2", "text": "abc"}}""")
        // A session is started first, because AnalyticsCore refuses values before one (see
        // AnalyticsCoreTest).
        SessionTracker.startSession()
        // The config is set, then storing its level fails on the shared hidden preference key (see RemoteConfigFetchTest).
        assertThrows(ClassCastException::class.java) {
            RemoteConfig.initialize(context, AdConfigParser.fromJson(context, answer)!!)
        }
        // The values are readable even though initialize threw, so the lookups work on the config
        // that was set before the failure.
        assertEquals(12, AnalyticsCore.getInt("n"))
        assertEquals(-1, AnalyticsCore.getInt("text"))
        assertEquals(-1, AnalyticsCore.getInt("missing"))
        assertEquals(0.25f, AnalyticsCore.getFloat("f"), 0f)
        assertEquals(-1f, AnalyticsCore.getFloat("text"), 0f)
        // "1" reads as true and "2" as false.
        assertTrue(AnalyticsCore.getBoolean("on"))
        assertFalse(AnalyticsCore.getBoolean("off"))
        // A missing key gives the caller's default, here true.
        assertTrue(RemoteConfig.getBoolean("missing", true))
        assertEquals("abc", AnalyticsCore.getStringValue("text"))
        assertEquals("", RemoteConfig.lookup("missing"))
    }

    @Test
    fun appConfigLookups() {
        // abc_mmc.json is {"": {"": "sandbox"}} and every key the code reads is hidden (""): each read sees that entry.
        val raw = JsonConfigLoader.getConfig(context)
        assertEquals("sandbox", ConfigManager.getJSONObject("").optString(""))
        assertEquals("""{"":"sandbox"}""", ConfigManager.getString("", "none"))
        assertEquals(5, ConfigManager.getInt("", 5))
        assertEquals("""{"":"sandbox"}""", JsonConfigLoader.getAppId(context))
        assertEquals("""{"":"sandbox"}""", JsonConfigLoader.getChannel(context))
        assertEquals(0, JsonConfigLoader.getPrimaryVersion(context))
        assertEquals(0, JsonConfigLoader.getSecondaryVersion(context))
        assertEquals("sandbox", JsonConfigLoader.loadConfigByName(context, "abc_mmc")!!.getJSONObject("").getString(""))
        assertNull(JsonConfigLoader.loadConfigByName(context, "no_such_config"))
        // Without a stored config each lookup gives its default.
        Launch.field(ConfigManager::class.java, ConfigManager, "config", null)
        assertEquals(listOf<Any>(5, true, "none"),
            listOf(ConfigManager.getInt("", 5), ConfigManager.getBoolean("", true), ConfigManager.getString("", "none")))
        // init loads the config again so the following lookups and later tests find it.
        ConfigManager.init(context)

        // The local switch turns the remote config off.
        val entry = raw.get("")
        try {
            raw.put("", false)
            RemoteConfig.setup(context)
            assertFalse(RemoteConfig.isEnabled)
        } finally {
            raw.put("", entry)
        }
        RemoteConfig.setup(context)
        // With the entry restored, setup turns the remote config back on.
        assertTrue(RemoteConfig.isEnabled)
    }

    @Test
    fun rolloutBucketIsKept() {
        val prefs = context.getSharedPreferences("rollout-test", Context.MODE_PRIVATE)
        val bucket = RolloutPreferences(prefs).getBucket()
        // A bucket in 1..100 is drawn once and stored; a second RolloutPreferences on the same
        // file reads the same number.
        assertTrue(bucket in 1..100)
        assertEquals(bucket, RolloutPreferences(prefs).getBucket())

        val rollout = RolloutPreferences(prefs)
        rollout.setStoredValue(42)
        assertEquals(42, rollout.getStoredValue())
        // The level, the cached level and the bucket are stored under the same hidden key.
        assertEquals(42, RolloutPreferences(prefs).getBucket())
        rollout.setCachedValue("not a number")
        // A cached value that isn't a number reads back as -1.
        assertEquals(-1, RolloutPreferences(prefs).getCachedValue())
    }
}
