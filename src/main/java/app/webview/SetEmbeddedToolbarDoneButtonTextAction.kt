/*
 * Replaces the Done button's label, which init sets to "Done".
 */
package app.webview

class SetEmbeddedToolbarDoneButtonTextAction(private val text: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.doneButton.text = text
    }

}
