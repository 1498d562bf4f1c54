/*
 * Checks NotchHelper.getNotchHeight on a launched activity while the package-manager shadow
 * switches one system feature on and off and the window gains the full-screen flag. The height is
 * 0 without full screen even when the feature is present, and 0 in full screen without it. It is
 * 35 dp, as converted by IdProvider.dp, only with both.
 */
package unnamed

import android.view.WindowManager
import com.talmevan.soli.Launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J25: the game asks NotchHelper for the notch height of its activity. */
@RunWith(RobolectricTestRunner::class)
class NotchHelperTest {
    @Test
    fun notchHeightOnlyForFullScreenWithNotch() {
        val activity = Launch.app().get()
        shadowOf(activity.packageManager).setSystemFeature("", true)
        assertEquals(0, NotchHelper.getNotchHeight(activity)) // not full screen: no notch asked for

        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        shadowOf(activity.packageManager).setSystemFeature("", false)
        assertEquals(0, NotchHelper.getNotchHeight(activity)) // no vendor sign, no cutout

        // The notch feature's name is hidden (""): a device declaring that feature has the 35 dp notch.
        shadowOf(activity.packageManager).setSystemFeature("", true)
        assertEquals(IdProvider.dp(35f), NotchHelper.getNotchHeight(activity))
    }
}
