/*
 * Hides the loading spinner at once, whatever showSpinnerWhileLoading holds.
 */
package app.webview

object HideSpinnerAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.hideSpinner()
    }

}
