/*
 * Resizes the container so its content ends above the soft keyboard. A global layout listener on
 * the first child compares the visible window height with the last seen value. When that height
 * changes without an orientation change, it rewrites the container's layout height and requests
 * layout.
 */
package app.webview

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class KeyboardResizer(private val content: FrameLayout, private val activity: Activity) {

    private val contentView : View
    private val contentParams : FrameLayout.LayoutParams

    private var lastOrientation : Int = 0
    private var lastVisibleHeight : Int = 0

    /**
     * Height the content may fill; it starts as the root view height.
     */
    private var keyboardOffset : Float = 0f


    init {
        contentView = content.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener { onGlobalLayout() }
        contentParams = content.layoutParams as FrameLayout.LayoutParams
        setKeyboardOffset(getRootViewHeight())
    }


    private fun onGlobalLayout() {
        val orientation = activity.resources.configuration.orientation
        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = rect.bottom - rect.top
        // A change in orientation only records a new baseline, so a rotation is never treated as
        // the keyboard opening.
        if (orientation != lastOrientation) {
            lastOrientation = orientation
            lastVisibleHeight = visibleHeight
        } else if (visibleHeight != lastVisibleHeight) {
            val keyH = keyboardOffset
            val bottomY = contentParams.topMargin + keyH
            val hiddenOnBottom = contentView.rootView.height -
                    Rect().let {
                        contentView.getWindowVisibleDisplayFrame(it)
                        it.bottom - it.top
                    }
            val dyBottom = bottomY + hiddenOnBottom - contentView.rootView.height
            // Example: root 2000, top margin 0, offset 2000 and visible 1200 give hidden 800, an
            // overshoot of 800 and a height of 1200. With visible 2000, the height goes back to
            // 2000.
            contentParams.height = (keyH - dyBottom.coerceAtLeast(0f)).toInt()
            content.requestLayout()
            lastVisibleHeight = visibleHeight
        }
    }

    fun setKeyboardOffset(offset : Float) {
        keyboardOffset = offset
    }

    fun getRootViewHeight() : Float {
        return contentView.rootView.height.toFloat()
    }

}
