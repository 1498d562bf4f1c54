/*
 * A single shared map from name to state; looking up a name that is absent yields null.
 */
package app.webview

/**
 * The live web views by name: InitAction adds one, DestroyAction removes it.
 */
class WebViewRegistry {

    val states = mutableMapOf<String, WebViewState>()

    companion object {
        val instance = WebViewRegistry()
    }

}
