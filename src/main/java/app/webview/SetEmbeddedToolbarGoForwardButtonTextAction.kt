/*
 * Replaces the forward button's label, which init sets to ">".
 */
package app.webview

class SetEmbeddedToolbarGoForwardButtonTextAction(private val text: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.forwardButton.text = text
    }

}
