/*
 * Makes the same call as HideAction but drops the result; HideTransitionFinished still reaches the
 * game, either at once or after the fade.
 */
package app.webview

/**
 * Hides the view without waiting for a result.
 */
class HideAsyncAction(
    private val animated: Boolean,
    private val duration: Int,
    private val delay: Float,
    private val identifier: String
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.setVisible(false, animated, duration, delay, identifier)
    }

}
