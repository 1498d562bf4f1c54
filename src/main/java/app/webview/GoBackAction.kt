/*
 * Steps the WebView one entry back; CanGoBackQuery tells whether such an entry exists.
 */
package app.webview

object GoBackAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.goBack()
    }

}
