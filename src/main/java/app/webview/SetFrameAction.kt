/*
 * Moves and resizes the root immediately through setFrame, which also refreshes the keyboard
 * offset.
 */
package app.webview

class SetFrameAction(
    private val x: Int,
    private val y: Int,
    private val width: Int,
    private val height: Int
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.setFrame(x, y, width, height)
    }

}
