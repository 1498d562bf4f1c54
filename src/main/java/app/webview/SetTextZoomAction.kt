/*
 * Sets text scaling in percent, where 100 is the normal size.
 */
package app.webview

class SetTextZoomAction(private val value: Int) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.settings.textZoom = value
    }

}
