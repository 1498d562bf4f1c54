/*
 * Returns the WebView's own alpha, not the root's alpha, which is what show and hide fades change.
 */
package app.webview

object GetWebViewAlphaQuery : (WebViewState) -> Float {

    override fun invoke(state: WebViewState): Float {
        return state.webView.alpha
    }

}
