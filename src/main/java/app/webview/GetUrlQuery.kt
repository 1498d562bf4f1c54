/*
 * Returns the current page URL, or an empty string before any load.
 */
package app.webview

object GetUrlQuery : (WebViewState) -> String {

    override fun invoke(state: WebViewState): String {
        return state.webView.url ?: ""
    }

}
