/*
 * Shows or hides the WebView's horizontal scroll bar; scrolling itself is unchanged.
 */
package app.webview

class SetHorizontalScrollBarEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.isHorizontalScrollBarEnabled = enabled
    }

}
