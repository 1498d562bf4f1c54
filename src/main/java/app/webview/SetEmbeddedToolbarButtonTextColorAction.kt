/*
 * Applies one color, built from floats in the range 0 to 1, to the back, forward and Done buttons
 * alike; the title keeps its own color.
 */
package app.webview

import android.graphics.Color

class SetEmbeddedToolbarButtonTextColorAction(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        val color = Color.argb(alpha, red, green, blue)
        state.backButton.setTextColor(color)
        state.forwardButton.setTextColor(color)
        state.doneButton.setTextColor(color)
    }

}
