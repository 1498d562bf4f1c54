/*
 * Checked first in dispatchTouchEvent, before any click-through pixel test runs.
 */
package app.webview

/**
 * While disabled, touches pass through the web view.
 */
class SetUserInteractionEnabledAction(private val enabled: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.userInteractionEnabled = enabled
    }

}
