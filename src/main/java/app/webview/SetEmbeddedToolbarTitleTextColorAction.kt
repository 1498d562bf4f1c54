/*
 * Colors only the title, from floats in the range 0 to 1; the buttons take their color from
 * another action.
 */
package app.webview

import android.graphics.Color

class SetEmbeddedToolbarTitleTextColorAction(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        state.toolbarTitle.setTextColor(Color.argb(alpha, red, green, blue))
    }

}
