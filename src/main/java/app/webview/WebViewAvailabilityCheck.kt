/*
 * Reports whether a WebView can be built on the Unity player's current activity. Any exception
 * during construction means false.
 */
package app.webview

import android.app.Activity
import android.webkit.WebView
import com.unity3d.player.UnityPlayer

object WebViewAvailabilityCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val activity: Activity = UnityPlayer.currentActivity
        return try {
            WebView(activity)
            true
        } catch (e: Exception) {
            false
        }
    }
}
