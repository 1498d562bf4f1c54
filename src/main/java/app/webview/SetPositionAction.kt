/*
 * Changes the root's margins on the shared params, then reassigns them so the new position is laid
 * out.
 */
package app.webview

class SetPositionAction(private val x: Int, private val y: Int) : (WebViewState) -> Unit {

    /** Moves the frame only, so its own size and the keyboard's offset stay. */
    override fun invoke(state: WebViewState) {
        state.params.leftMargin = x
        state.params.topMargin = y
        state.rootView.layoutParams = state.params
    }

}
