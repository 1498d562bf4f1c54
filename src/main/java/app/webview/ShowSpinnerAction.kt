/*
 * Shows the spinner at once, independent of page loading.
 */
package app.webview

object ShowSpinnerAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.showSpinner()
    }

}
