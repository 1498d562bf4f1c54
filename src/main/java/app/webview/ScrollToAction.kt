/*
 * Scrolls the WebView to an absolute position, either at once or through an ObjectAnimator.
 */
package app.webview

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder

class ScrollToAction(
    private val x: Int,
    private val y: Int,
    private val animated: Boolean
) : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        if (animated) {
            // The animator drives the scrollX and scrollY setters from the current offsets to the
            // targets over ObjectAnimator's default duration.
            ObjectAnimator.ofPropertyValuesHolder(state.webView, PropertyValuesHolder.ofInt("scrollX", x),
                PropertyValuesHolder.ofInt("scrollY", y)).start()
        } else {
            state.webView.scrollTo(x, y)
        }
    }

}
