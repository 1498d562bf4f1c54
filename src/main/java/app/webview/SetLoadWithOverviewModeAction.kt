/*
 * Sets a per-view WebSettings flag; SetUseWideViewPortAction sets the related view port flag.
 */
package app.webview

class SetLoadWithOverviewModeAction(
    val enabled: Boolean
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // When true, pages load zoomed out so the content width fits the WebView.
        state.webView.settings.loadWithOverviewMode = enabled
    }
}
