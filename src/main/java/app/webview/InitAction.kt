/*
 * Builds a WebViewState in the current activity and stores it under its name; an existing entry
 * with the same name is replaced in the map.
 */
package app.webview

import com.unity3d.player.UnityPlayer

/**
 * Makes the named web view (hidden) in the current activity and registers it.
 */
class InitAction(
    private val name: String,
    private val x: Int,
    private val y: Int,
    private val width: Int,
    private val height: Int
) : () -> Unit {

    override fun invoke() {
        WebViewRegistry.instance.states[name] = WebViewState(UnityPlayer.currentActivity, name, x, y, width, height)
    }

}
