/*
 * Sets the WebView's own alpha; the fades in setVisible animate the root instead.
 */
package app.webview

class SetWebViewAlphaAction(private val alpha: Float) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.alpha = alpha
    }

}
