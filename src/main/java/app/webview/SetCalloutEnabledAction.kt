/*
 * Replaces the long-click listener, which returns true (consuming the press) only while disabled.
 */
package app.webview

/**
 * A disabled callout swallows the long press.
 */
class SetCalloutEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.setOnLongClickListener { !enabled }
    }

}
