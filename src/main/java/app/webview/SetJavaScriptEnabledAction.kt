/*
 * Stores the companion flag that init copies into each new view's settings.
 */
package app.webview

/**
 * Applies to views made afterwards.
 */
class SetJavaScriptEnabledAction(private val enabled: Boolean) : () -> Unit {

    override fun invoke() {
        WebViewState.javaScriptEnabled = enabled
    }

}
