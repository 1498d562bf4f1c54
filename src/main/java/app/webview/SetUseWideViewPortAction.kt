/*
 * Sets whether the page's viewport meta tag decides the layout width.
 */
package app.webview

class SetUseWideViewPortAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.settings.useWideViewPort = enabled
    }

}
