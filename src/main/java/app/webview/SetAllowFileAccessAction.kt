/*
 * Also changes blocksFileUrls, which reads this setting live, so file navigations follow the new
 * value at once.
 */
package app.webview

class SetAllowFileAccessAction(
    val enabled: Boolean
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // Controls whether this WebView may load file system content through file URLs.
        state.webView.settings.allowFileAccess = enabled
    }
}
