package unnamed

import com.talmevan.soli.Launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdProbeTest {
    @Test
    fun probe() {
        Launch.app()
        println("platform=[" + AdManager.getPlatform() + "] unset=" + AdManager.isPlatformUnset() + " act=" + AdManager.getActivity())
        val cfg = JsonConfigLoader.getConfig(AdManager.getAppContext())
        println("cfg=" + cfg)
        cfg.getJSONObject("").put("5_", "unit5")
        println("ready=" + PluginHub.queryBoolean(AdEventType.QUERY_IS_READY, 5, ""))
        println("idle=" + Launch.idle())
        PluginHub.dispatchLogEvent(AdEventType.ACTION_LOAD, 5, false, "")
        println("idle=" + Launch.idle())
        println("show=" + PluginHub.queryBoolean(AdEventType.QUERY_SHOW, 5, ""))
        println("idle=" + Launch.idle())
    }
}
