/*
 * Drops a host from the trusted set; removing a host that is absent does nothing.
 */
package app.webview

class RemovePermissionTrustDomainAction(private val domain: String) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.config.settings.permissionTrustDomains.remove(domain)
    }

}
