/*
 * Forwards to WebViewState.animateTo, whose true result only confirms the start;
 * AnimateToFinished, carrying the identifier, follows when the animator ends.
 */
package app.webview

/**
 * Animates the frame; duration and delay are in seconds.
 */
class AnimateToAction(
    private val x: Int,
    private val y: Int,
    private val width: Int,
    private val height: Int,
    private val duration: Float,
    private val delay: Float,
    private val identifier: String
) : (WebViewState) -> Boolean {

    override fun invoke(state: WebViewState): Boolean {
        return state.animateTo(x, y, width, height, duration, delay, identifier)
    }

}
