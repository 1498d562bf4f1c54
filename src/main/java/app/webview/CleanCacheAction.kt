/*
 * Clears the WebView resource cache, which is shared by every WebView in the app.
 */
package app.webview

object CleanCacheAction : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // Passing true also clears disk cache files, not only the in-memory cache.
        state.webView.clearCache(true)
    }
}
