/*
 * Checked at each page start and finish; turning it off during a load leaves an already shown
 * spinner up.
 */
package app.webview

/**
 * Shows the spinner from page start to page finish.
 */
class SetShowSpinnerWhileLoadingAction(private val visible: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.showSpinnerWhileLoading = visible
    }

}
