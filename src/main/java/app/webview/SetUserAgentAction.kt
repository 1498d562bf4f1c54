/*
 * Replaces the user agent through StateWebView; GetUserAgentQuery then reads back this same
 * string.
 */
package app.webview

class SetUserAgentAction(
    val userAgent: String
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // The same captured string is applied to whichever state this is invoked with.
        state.webView.setUserAgent(userAgent)
    }
}
