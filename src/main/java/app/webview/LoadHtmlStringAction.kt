/*
 * Loads HTML as UTF-8 text under baseURL; null HTML loads an empty page, and no history URL is
 * given.
 */
package app.webview

class LoadHtmlStringAction(
    private val html: String?,
    private val baseURL: String?
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.loadDataWithBaseURL(baseURL, html ?: "", "text/html", "UTF-8", null)
    }

}
