/*
 * Animates a view's layout size linearly between start and end values, writing its layout params
 * and requesting layout on each frame.
 */
package app.webview

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeAnimation(
    val view: View,
    val startWidth: Int,
    endWidth: Int,
    val startHeight: Int,
    endHeight: Int
) : Animation() {
    val widthDelta = endWidth - startWidth
    val heightDelta = endHeight - startHeight
    /**
     * Read once at construction, so a view not yet laid out yields 0 here; these sizes are
     * restored on the last frame when fill is disabled.
     */
    val originalWidth = view.width
    val originalHeight = view.height

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f && !isFillEnabled) {
            view.layoutParams.height = originalHeight
            view.layoutParams.width = originalWidth
        } else {
            if (heightDelta != 0) {
                view.layoutParams.height =
                    (startHeight + heightDelta * interpolatedTime).toInt()
            }
            if (widthDelta != 0) {
                // For example, a width going from 100 to 300 at interpolated time 0.5 gives 200;
                // toInt truncates toward zero.
                view.layoutParams.width =
                    (startWidth + widthDelta * interpolatedTime).toInt()
            }
        }
        view.requestLayout()
    }
}
