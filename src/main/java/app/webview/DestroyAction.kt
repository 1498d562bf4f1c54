/*
 * Tears down one view: detaches the root from the activity, releases and destroys the WebView,
 * drops its name, then persists cookies.
 */
package app.webview

import android.view.ViewGroup
import android.webkit.CookieManager

object DestroyAction : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        (state.rootView.parent as? ViewGroup)?.removeView(state.rootView)
        // The WebView is detached from its parent first, because it should be removed before
        // destroy().
        state.releaseResources()
        state.webView.destroy()
        // Afterwards the name is free, and a later InitAction with it builds a fresh state.
        WebViewRegistry.instance.states.remove(state.name)
        CookieManager.getInstance().flush()
    }
}
