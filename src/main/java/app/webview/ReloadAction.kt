/*
 * Reloads the current page in the state's WebView.
 */
package app.webview

object ReloadAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.reload()
    }

}
