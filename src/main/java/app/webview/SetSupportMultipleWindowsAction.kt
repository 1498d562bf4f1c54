/*
 * Sets the per-view WebSettings flag for windows opened by page script.
 */
package app.webview

class SetSupportMultipleWindowsAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.settings.setSupportMultipleWindows(enabled)
    }

}
