/*
 * Flips a static WebView switch, so it affects every web view in the app.
 */
package app.webview

import android.webkit.WebView

class SetWebContentsDebuggingEnabledAction(private val enabled: Boolean) : () -> Unit {

    override fun invoke() {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }

}
