/*
 * Edits the state's header map, which LoadAction passes to each loadUrl call made afterward.
 */
package app.webview

/**
 * Sets the header sent with later loads; a null value removes it.
 */
class SetHeaderFieldAction(private val key: String, private val value: String?) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        if (value == null) state.headers.remove(key) else state.headers[key] = value
    }

}
