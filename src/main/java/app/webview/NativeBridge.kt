package app.webview

/**
 * Read-only state flags plus a string message sink and a reset hook.
 */
interface NativeBridge {

    val isEnabled: Boolean

    val isLoading: Boolean

    fun onMessage(msg: String)

    fun reset()
}
