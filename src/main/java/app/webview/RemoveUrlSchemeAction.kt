/*
 * Lowercases the scheme before removing it, matching how AddUrlSchemeAction stored it.
 */
package app.webview

class RemoveUrlSchemeAction(private val scheme: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.urlHandler.schemes.remove(scheme.lowercase())
    }

}
