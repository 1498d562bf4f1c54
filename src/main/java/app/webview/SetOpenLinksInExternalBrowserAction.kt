/*
 * Forwards the flag to this state's UrlHandler as allowExternal, by way of StateWebView.
 */
package app.webview

class SetOpenLinksInExternalBrowserAction(
    val enabled: Boolean
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // Each call reapplies the captured flag to the given state's WebView.
        state.webView.setOpenLinksInExternalBrowser(enabled)
    }
}
