/*
 * A null URL loads an empty string; the state's headers are read at the moment of the call.
 */
package app.webview

/**
 * Loads the URL with the header fields set so far.
 */
class LoadAction(private val url: String?) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.loadUrl(url ?: "", state.headers)
    }

}
