/*
 * Starts a hide through setVisible, with duration in milliseconds and delay in seconds; the
 * returned true only confirms the start.
 */
package app.webview

/**
 * Hides the view; see WebViewState.setVisible.
 */
class HideAction(
    private val animated: Boolean,
    private val duration: Int,
    private val delay: Float,
    private val identifier: String
) : (WebViewState) -> Boolean {

    override fun invoke(state: WebViewState): Boolean {
        return state.setVisible(false, animated, duration, delay, identifier)
    }

}
