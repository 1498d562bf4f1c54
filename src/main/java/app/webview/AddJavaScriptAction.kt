/*
 * Passes the script and identifier to WebViewState.evaluateJavaScript, whose later reply carries
 * this action's method name rather than EvalJavaScriptFinished.
 */
package app.webview

/**
 * Runs the script in the page; the game hears AddJavaScriptFinished with the identifier.
 */
class AddJavaScriptAction(
    private val jsString: String,
    private val identifier: String
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.evaluateJavaScript(jsString, identifier, "AddJavaScriptFinished")
    }

}
