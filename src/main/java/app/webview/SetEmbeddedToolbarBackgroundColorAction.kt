/*
 * Colors the toolbar strip from floats in the range 0 to 1, with alpha passed first to Color.argb.
 */
package app.webview

import android.graphics.Color

class SetEmbeddedToolbarBackgroundColorAction(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.toolbar.setBackgroundColor(Color.argb(alpha, red, green, blue))
    }

}
