/*
 * Maps the flag to over-scroll always or never; the mode that depends on whether content scrolls
 * is never chosen.
 */
package app.webview

import android.view.View

/**
 * Bounce is Android's over-scroll effect.
 */
class SetBouncesEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.overScrollMode = if (enabled) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

}
