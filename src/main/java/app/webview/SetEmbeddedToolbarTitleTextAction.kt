/*
 * Sets the title label that sits between the navigation buttons and Done.
 */
package app.webview

class SetEmbeddedToolbarTitleTextAction(private val text: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.toolbarTitle.text = text
    }

}
