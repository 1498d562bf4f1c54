package app.webview

/**
 * Applying this stores the key and value through the state's config.
 */
class EvaluateJavaScriptAction(val key: String, val value: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.config.storeValue(key, value)
    }

}
