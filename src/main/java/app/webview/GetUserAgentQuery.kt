/*
 * Returns the user-agent string the WebView now sends, whether custom or default.
 */
package app.webview

object GetUserAgentQuery : (WebViewState) -> String {

    override fun invoke(state: WebViewState): String {
        return state.webView.settings.userAgentString
    }

}
