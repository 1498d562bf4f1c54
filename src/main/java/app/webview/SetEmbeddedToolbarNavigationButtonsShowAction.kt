/*
 * Shows or removes the back and forward buttons together; GONE frees their width for the weighted
 * title, and Done stays.
 */
package app.webview

import android.view.View

class SetEmbeddedToolbarNavigationButtonsShowAction(private val show: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        val visibility = if (show) View.VISIBLE else View.GONE
        state.backButton.visibility = visibility
        state.forwardButton.visibility = visibility
    }

}
