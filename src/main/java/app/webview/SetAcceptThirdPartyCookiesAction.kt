/*
 * Sets third-party cookie acceptance for this WebView only, through the shared CookieManager.
 */
package app.webview

import android.webkit.CookieManager

class SetAcceptThirdPartyCookiesAction(private val accept: Boolean) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(state.webView, accept)
    }

}
