/*
 * Adds a host to this state's own trust set, where ChromeClient grants only exact host matches.
 */
package app.webview

/**
 * Permission requests from this domain are granted.
 */
class AddPermissionTrustDomainAction(private val domain: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.config.settings.permissionTrustDomains.add(domain)
    }

}
