/*
 * Makes the same call as ShowAction but drops the result; ShowTransitionFinished still reaches the
 * game when the show completes.
 */
package app.webview

class ShowAsyncAction(
    val animated: Boolean,
    val duration: Int,
    val delay: Float,
    val identifier: String
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // The first argument is always true here. The captured values pass through unchanged.
        state.setVisible(true, animated, duration, delay, identifier)
    }
}
