/*
 * Uses GONE rather than invisible, so the WebView takes over the toolbar's height.
 */
package app.webview

import android.view.View

class SetShowEmbeddedToolbarAction(private val show: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.toolbar.visibility = if (show) View.VISIBLE else View.GONE
    }

}
