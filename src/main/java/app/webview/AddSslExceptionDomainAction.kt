/*
 * Adds a host to the set onReceivedSslError checks; adding a host already present changes nothing,
 * since it is a set.
 */
package app.webview

/**
 * Each application adds the domain to the config's domain collection.
 */
class AddSslExceptionDomainAction(private val domain : String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        val config = state.config
        config.settings.sslExceptionDomains.add(domain)
    }

}
