package app.webview

class LoadDataLambda(
    val flag: Boolean,
    val width: Int,
    val ratio: Float,
    val url: String
) : Function1<WebViewState, Unit> {
    override fun invoke(state: WebViewState) {
        // The first argument is always true here. The captured values pass through unchanged.
        state.loadData(true, flag, width, ratio, url)
    }
}
