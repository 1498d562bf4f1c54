/*
 * Shows a transparent full-screen dialog with a looping Lottie animation that back and outside
 * touches cannot close during the first three seconds after showLoading. showLoading resets the
 * reason to 0 and starts a one-shot timer whose finish makes the dialog cancelable.
 * dismissAsSuccess and dismissWithError stop the timer, report reason 1 or 2 to the
 * DismissListener and clear it before dismissing. Any other dismissal, such as a user cancel after
 * the timer, reports the current reason through the dismiss override.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.applovin.exoplayer2.ui.StringFog

class LoadingDialog(context: Context) : Dialog(context) {
    interface DismissListener {
        fun onDismiss(reason: Int)
    }

    private var dismissReason = 0
    private var timer: CountDownTimer? = null
    private var waitingForTimer = true
    private var dismissListener: DismissListener? = null

    fun setListener(listener: DismissListener) {
        dismissListener = listener
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * The listener is cleared before dismiss(), so the override does not report a second time.
     */
    fun dismissAsSuccess() {
        if (!isShowing) return

        cancelTimer()
        dismissReason = 1
        dismissListener?.onDismiss(1)
        dismissListener = null
        dismiss()
    }

    fun dismissWithError(msg: String) {
        if (!isShowing) return

        cancelTimer()
        dismissReason = 2
        dismissListener?.onDismiss(2)
        dismissListener = null
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        dismissListener?.onDismiss(dismissReason)
    }

    fun startCountdown() {
        cancelTimer()
        // Interval equals duration, so onTick does no work; only onFinish matters, and it fires
        // after 3000 ms.
        timer = object : CountDownTimer(3000L, 3000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                waitingForTimer = false
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }
        }
        timer?.start()
    }

    fun showLoading() {
        // An exception from show() is only printed, and the countdown already started keeps
        // running.
        try {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            dismissReason = 0
            startCountdown()
            show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layout = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
        }

        val spinner = LottieAnimationView(context).apply {
            // The animation view is a 135 dp square, converted to pixels for this device.
            val sizePx = DensityUtils.dpToPx(context, 135f)
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
            setAnimation(StringFog.decrypt(""))
            loop(true)
            playAnimation()
        }

        layout.addView(spinner)
        setContentView(layout)
    }

    /**
     * Makes the dialog non-cancelable again on every start, since a timer from an earlier show may
     * have left it cancelable.
     */
    override fun onStart() {
        super.onStart()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    companion object Factory {
        fun create(activity: Activity): LoadingDialog = LoadingDialog(activity)
    }
}
