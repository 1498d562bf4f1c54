/*
 * Drops a host from the SSL exception set, so later SSL errors from that host are cancelled.
 */
package app.webview

class RemoveSslExceptionDomainAction(private val domain: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.config.settings.sslExceptionDomains.remove(domain)
    }

}
