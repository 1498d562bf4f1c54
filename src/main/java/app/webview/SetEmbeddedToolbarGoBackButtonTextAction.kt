/*
 * Replaces the back button's label, which init sets to "<".
 */
package app.webview

class SetEmbeddedToolbarGoBackButtonTextAction(private val text: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.backButton.text = text
    }

}
