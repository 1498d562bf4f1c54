/*
 * Read on each auth challenge, so a change applies to the next one; saved credentials are used
 * either way.
 */
package app.webview

/**
 * Whether an HTTP-auth request with no saved password asks the user in a dialog.
 */
class SetAllowHttpAuthPopUpWindowAction(private val allow: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.allowHttpAuthPopUp = allow
    }

}
