/*
 * Builds the color from four floats in the range 0 to 1, alpha first; for example alpha 1, red 1,
 * green 0, blue 0 gives opaque red.
 */
package app.webview

import android.graphics.Color

class SetBackgroundColorAction(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.webView.setBackgroundColor(Color.argb(alpha, red, green, blue))
    }

}
