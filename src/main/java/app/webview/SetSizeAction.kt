/*
 * Keeps the current margins and resizes through setFrame, which also updates the keyboard offset.
 */
package app.webview

class SetSizeAction(private val width: Int, private val height: Int) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.setFrame(state.params.leftMargin, state.params.topMargin, width, height)
    }

}
