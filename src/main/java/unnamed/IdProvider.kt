/*
 * Converts screen metrics to pixels. dp rounds to the nearest pixel: 10 dp at density 2.625 gives
 * 26.25 + 0.5, which truncates to 26.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Point

/** Screen measures. */
object IdProvider {
    /** The screen size in pixels. */
    fun getScreenPoint(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** [value] dp in pixels. */
    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
