/*
 * Stores the flag that init copies into javaScriptCanOpenWindowsAutomatically; views that already
 * exist keep theirs.
 */
package app.webview

/**
 * Applies to views made afterwards.
 */
class SetAllowJavaScriptOpenWindowAction(private val allow: Boolean) : () -> Unit {

    override fun invoke() {
        WebViewState.allowJavaScriptOpenWindow = allow
    }

}
