/*
 * Stores the companion flag that init copies into allowUniversalAccessFromFileURLs when each view
 * is built.
 */
package app.webview

/**
 * Applies to views made afterwards.
 */
class SetAllowUniversalAccessFromFileUrlsAction(private val allow: Boolean) : () -> Unit {

    override fun invoke() {
        WebViewState.allowUniversalAccessFromFileUrls = allow
    }

}
