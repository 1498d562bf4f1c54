/*
 * Reports whether the WebView's history has an entry before the current page.
 */
package app.webview

object CanGoBackQuery : (WebViewState) -> Boolean {

    override fun invoke(state: WebViewState): Boolean {
        return state.webView.canGoBack()
    }

}
