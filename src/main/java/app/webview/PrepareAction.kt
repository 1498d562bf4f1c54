/*
 * Creates and at once destroys a throwaway WebView in the current activity; nothing is kept or
 * registered.
 */
package app.webview

import android.webkit.WebView
import com.unity3d.player.UnityPlayer

/**
 * Loads the WebView engine ahead of the first view by building and dropping one.
 */
object PrepareAction : () -> Unit {

    override fun invoke() {
        WebView(UnityPlayer.currentActivity).destroy()
    }

}
