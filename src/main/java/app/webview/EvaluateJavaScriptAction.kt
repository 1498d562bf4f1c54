/*
 * Hands the script to Config.evaluate; the reply arrives later as EvalJavaScriptFinished with the
 * identifier.
 */
package app.webview

/**
 * Applying this evaluates the script through the state's config, which sends the result to the game.
 */
class EvaluateJavaScriptAction(val jsString: String, val identifier: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.config.evaluate(jsString, identifier)
    }

}
