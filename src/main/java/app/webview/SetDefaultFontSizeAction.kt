/*
 * Sets this view's default font size in WebSettings.
 */
package app.webview

class SetDefaultFontSizeAction(private val fontSize: Int) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.settings.defaultFontSize = fontSize
    }

}
