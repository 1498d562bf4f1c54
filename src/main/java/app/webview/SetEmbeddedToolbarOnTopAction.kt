/*
 * Moves the toolbar above or below the WebView inside the column.
 */
package app.webview

class SetEmbeddedToolbarOnTopAction(private val onTop: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.setToolbarOnTop(onTop)
    }

}
