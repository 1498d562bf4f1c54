/*
 * Turns WebSettings built-in zoom on or off for this view.
 */
package app.webview

class SetZoomEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.settings.builtInZoomControls = enabled
    }

}
