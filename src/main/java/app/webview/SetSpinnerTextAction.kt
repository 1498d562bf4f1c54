/*
 * Sets the text shown below the progress bar in the spinner.
 */
package app.webview

class SetSpinnerTextAction(private val text: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.spinnerText.text = text
    }

}
