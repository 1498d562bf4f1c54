package app.webview

class SetPositionAction(private val x: Int, private val y: Int) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.setFrame(x, y, state.params.width, state.params.height)
    }

}
