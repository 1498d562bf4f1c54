/*
 * Stops the current load in the state's WebView.
 */
package app.webview

object StopAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.stopLoading()
    }

}
