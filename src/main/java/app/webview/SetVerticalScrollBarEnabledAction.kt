/*
 * Shows or hides the WebView's vertical scroll bar; scrolling itself is unchanged.
 */
package app.webview

class SetVerticalScrollBarEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.isVerticalScrollBarEnabled = enabled
    }

}
