/*
 * Stores the flag that init inverts into mediaPlaybackRequiresUserGesture.
 */
package app.webview

/**
 * Applies to views made afterwards.
 */
class SetAllowAutoPlayAction(private val allow: Boolean) : () -> Unit {

    override fun invoke() {
        WebViewState.allowAutoPlay = allow
    }

}
