/*
 * Installs or removes a context-menu listener that adds a single Download entry for the pressed
 * element.
 */
package app.webview

import android.view.View

/**
 * While enabled, the long-press menu of a link or image offers Download, which sends the game
 * DownloadRequested with the URL.
 */
class SetDownloadEventForContextMenuEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.setOnCreateContextMenuListener(if (!enabled) null else View.OnCreateContextMenuListener { menu, _, _ ->
            val url = state.webView.hitTestResult.extra ?: return@OnCreateContextMenuListener
            menu.add("Download").setOnMenuItemClickListener {
                state.send("DownloadRequested", url)
                // Returning true marks the menu click as handled.
                true
            }
        })
    }

}
