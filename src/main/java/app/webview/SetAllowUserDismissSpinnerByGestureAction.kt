/*
 * The spinner's click listener reads this flag on every tap, so the change applies immediately.
 */
package app.webview

/**
 * Whether a tap on the spinner hides it.
 */
class SetAllowUserDismissSpinnerByGestureAction(private val allow: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.allowUserDismissSpinner = allow
    }

}
