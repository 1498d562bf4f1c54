/*
 * Steps the WebView one entry forward; CanGoForwardQuery tells whether such an entry exists.
 */
package app.webview

object GoForwardAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.goForward()
    }

}
