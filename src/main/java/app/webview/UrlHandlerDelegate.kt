/*
 * Contract a web view state fulfils: two flags, a message callback and a reset.
 */
package app.webview

/**
 * Read-only state flags plus a string message sink and a reset hook.
 */
interface UrlHandlerDelegate {

    val blocksFileUrls: Boolean

    val hasLoadedPage: Boolean

    fun onMessage(msg: String)

    fun reset()
}
