/*
 * Stores the scheme lowercased in the state's UrlHandler, so "MyApp" and "myapp" count as one.
 */
package app.webview

/**
 * Navigations to this scheme reach the game as messages.
 */
class AddUrlSchemeAction(private val scheme: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.urlHandler.schemes.add(scheme.lowercase())
    }

}
