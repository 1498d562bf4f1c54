/*
 * Reports whether the WebView's history has an entry after the current page.
 */
package app.webview

object CanGoForwardQuery : (WebViewState) -> Boolean {

    override fun invoke(state: WebViewState): Boolean {
        return state.webView.canGoForward()
    }

}
