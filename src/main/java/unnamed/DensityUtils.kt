/*
 * Converts density-independent pixels to whole pixels using display density, rounded to nearest.
 */
package unnamed

import android.content.Context

class DensityUtils {
    companion object {
        fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }
    }
}
