/*
 * Starts a show through setVisible, with duration in milliseconds and delay in seconds; the
 * returned true only confirms the start.
 */
package app.webview

/**
 * Shows the view; see WebViewState.setVisible.
 */
class ShowAction(
    private val animated: Boolean,
    private val duration: Int,
    private val delay: Float,
    private val identifier: String
) : (WebViewState) -> Boolean {

    override fun invoke(state: WebViewState): Boolean {
        return state.setVisible(true, animated, duration, delay, identifier)
    }

}
