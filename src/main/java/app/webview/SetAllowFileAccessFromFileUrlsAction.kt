/*
 * Sets the file-to-file access flag on this state's WebView only; other states keep their own
 * setting.
 */
package app.webview

class SetAllowFileAccessFromFileUrlsAction(
    val enabled: Boolean
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // Controls whether JavaScript on file URL pages may read other file URLs.
        state.webView.settings.allowFileAccessFromFileURLs = enabled
    }
}
