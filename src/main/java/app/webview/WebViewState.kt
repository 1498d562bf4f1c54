/*
 * Builds one named web view inside the activity's content frame and reports its events to the game
 * object of the same name. The constructor stacks the toolbar and the WebView in a vertical
 * column, lays the spinner over it in a FrameLayout root, attaches the root hidden and positions
 * it with setFrame; every later move or resize edits that root's FrameLayout margins and size.
 * Client and ChromeClient turn page, error, SSL, auth, permission and full-screen events into send
 * calls or decisions, checking the Config domain sets and the flags that actions toggle. The
 * companion flags are read only in init, so they must be set before a view is created.
 */
package app.webview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * One named web view: its views in the activity's content, its settings, and what it tells the
 * game object of the same name through UnityPlayer.UnitySendMessage.
 */
class WebViewState(
    val activity: Activity, val name: String, x: Int, y: Int, width: Int, height: Int
) : UrlHandlerDelegate {

    companion object {
        // Global settings: set before a view is made, applied to each new one.
        var javaScriptEnabled = true
        var allowJavaScriptOpenWindow = false
        var allowUniversalAccessFromFileUrls = false
        var allowAutoPlay = false
        /**
         * Because this is true by default, each new view gets a KeyboardResizer unless avoidance
         * was turned off first.
         */
        var keyboardAvoidance = true
    }

    /** The domain lists; evaluate runs JavaScript and sends its result to the game. */
    inner class Config {
        /**
         * Each state builds its own Config, so domain sets are never shared between views.
         */
        val settings = DomainSettings()

        /**
         * The EvalJavaScriptFinished name keeps these replies apart from AddJavaScriptFinished
         * ones, which use the same path.
         */
        fun evaluate(jsString: String, identifier: String) =
            evaluateJavaScript(jsString, identifier, "EvalJavaScriptFinished")
    }

    /** SSL errors on `sslExceptionDomains` proceed; permission requests from `permissionTrustDomains` are granted. */
    class DomainSettings {
        /**
         * Both sets hold exact host strings: a stored host does not cover its subdomains, because
         * the checks use plain set membership.
         */
        val sslExceptionDomains = mutableSetOf<String>()
        val permissionTrustDomains = mutableSetOf<String>()
    }

    /** Touches pass through while interaction is off, or on transparent pixels while click-through is on. */
    inner class StateWebView : WebView(activity) {
        /**
         * Called by SetOpenLinksInExternalBrowserAction; it only stores the flag on the outer
         * state's urlHandler.
         */
        fun setOpenLinksInExternalBrowser(enabled: Boolean) {
            urlHandler.allowExternal = enabled
        }

        fun setUserAgent(userAgent: String) {
            settings.userAgentString = userAgent
        }

        /**
         * Returning false reports the touch as unhandled, so the parent can offer it to views
         * below; the pixel test runs only when interaction is on and click-through is set.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            if (!userInteractionEnabled || (clickThrough && isTransparentAt(event))) return false
            return super.dispatchTouchEvent(event)
        }

        /**
         * Renders the whole view into a 1×1 bitmap shifted so the touch point lands on pixel 0,0;
         * a touch at (120.5, 40) translates the canvas by (-120.5, -40). Only alpha 0 counts as
         * transparent, so a partly opaque pixel still takes the touch.
         */
        private fun isTransparentAt(event: MotionEvent): Boolean {
            val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(pixel)
            canvas.translate(-event.x, -event.y)
            draw(canvas)
            return Color.alpha(pixel.getPixel(0, 0)) == 0
        }
    }

    val config = Config()
    /** Click-through on transparent pixels. */
    var clickThrough = false
    var userInteractionEnabled = true
    /**
     * Filled by SetHeaderFieldAction and sent by LoadAction on each loadUrl call.
     */
    val headers = mutableMapOf<String, String>()
    /**
     * Built with this state, which implements UrlHandlerDelegate; shouldOverrideUrlLoading hands
     * every navigation to it.
     */
    val urlHandler = UrlHandler(activity, this)
    val webView = StateWebView()
    val spinner = LinearLayout(activity)
    val spinnerText = TextView(activity)
    var showSpinnerWhileLoading = false
    var allowUserDismissSpinner = false
    /**
     * Read on each auth challenge; when false, a challenge without reusable saved credentials is
     * cancelled.
     */
    var allowHttpAuthPopUp = true
    val toolbar = LinearLayout(activity)
    val toolbarTitle = TextView(activity)
    val backButton = Button(activity)
    val forwardButton = Button(activity)
    val doneButton = Button(activity)
    /**
     * Holds the toolbar and the WebView in that order at first; setToolbarOnTop reorders them.
     */
    private val column = LinearLayout(activity)
    val rootView = FrameLayout(activity)
    /**
     * Read fresh each time from rootView, so every caller mutates one shared object; it is only
     * valid after rootView is added to the content frame, since a null layoutParams would fail the
     * cast.
     */
    val params get() = rootView.layoutParams as FrameLayout.LayoutParams
    /**
     * Set by the first onPageFinished and never cleared in this class.
     */
    private var pageLoaded = false
    /**
     * customView and customViewCallback are non-null only while full-screen video is shown; reset
     * uses the callback as the marker.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Stays null when keyboard avoidance was off at creation, and setFrame then skips the offset
     * update.
     */
    private var keyboardResizer: KeyboardResizer? = null

    init {
        // The companion flags are copied here once; later changes to them do not reach this view.
        webView.settings.javaScriptEnabled = javaScriptEnabled
        webView.settings.javaScriptCanOpenWindowsAutomatically = allowJavaScriptOpenWindow
        webView.settings.allowUniversalAccessFromFileURLs = allowUniversalAccessFromFileUrls
        // Inverted: allowing autoplay means no user gesture is required.
        webView.settings.mediaPlaybackRequiresUserGesture = !allowAutoPlay
        // The clients are installed before anything can load, so the first page already reports
        // PageStarted.
        webView.webViewClient = Client()
        webView.webChromeClient = ChromeClient()
        // Plain placeholder views for the spinner and the toolbar.
        spinner.orientation = LinearLayout.VERTICAL
        spinner.gravity = Gravity.CENTER
        spinner.addView(ProgressBar(activity))
        spinner.addView(spinnerText)
        spinner.visibility = View.GONE
        // Setting a click listener also makes the spinner clickable, so it takes taps on its own
        // area even while dismissal is off.
        spinner.setOnClickListener { if (allowUserDismissSpinner) hideSpinner() }
        backButton.text = "<"
        forwardButton.text = ">"
        doneButton.text = "Done"
        backButton.setOnClickListener { webView.goBack() }
        forwardButton.setOnClickListener { webView.goForward() }
        // Done hides without animation and with an empty identifier, so the game still hears
        // HideTransitionFinished with "".
        doneButton.setOnClickListener { setVisible(false, false, 0, 0f, "") }
        toolbar.addView(backButton)
        toolbar.addView(forwardButton)
        // A zero width with weight 1 gives the title all leftover width, which pushes Done to the
        // right edge.
        toolbar.addView(toolbarTitle, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        toolbar.addView(doneButton)
        toolbar.visibility = View.GONE
        column.orientation = LinearLayout.VERTICAL
        column.addView(toolbar)
        // A zero height with weight 1 fills whatever the toolbar leaves; with the toolbar GONE the
        // WebView gets the full height.
        column.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        rootView.addView(column)
        rootView.addView(spinner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // New views start hidden; a ShowAction is needed to reveal them.
        rootView.visibility = View.GONE
        // Attaching with FrameLayout params here is what makes params valid for setFrame on the
        // next line; requireViewById throws if the content frame is missing.
        activity.requireViewById<FrameLayout>(android.R.id.content).addView(rootView, FrameLayout.LayoutParams(width, height))
        if (keyboardAvoidance) keyboardResizer = KeyboardResizer(rootView, activity)
        setFrame(x, y, width, height)
    }

    /**
     * Every game message passes through here, with this state's name as the receiving object.
     */
    fun send(method: String, message: String) = UnityPlayer.UnitySendMessage(name, method, message)

    /**
     * The callback arrives later with the result as JSON text: the script 1+1 yields data "2", and
     * a string result arrives still quoted, so the game has to parse data again.
     */
    fun evaluateJavaScript(jsString: String, identifier: String, method: String) {
        webView.evaluateJavascript(jsString) { result ->
            send(method, JSONObject().put("identifier", identifier).put("data", result).toString())
        }
    }

    /**
     * Mutates the shared params in place, and reassigning them to rootView is what requests the
     * new layout.
     */
    fun setFrame(x: Int, y: Int, width: Int, height: Int) {
        val frame = params
        frame.leftMargin = x
        frame.topMargin = y
        frame.width = width
        frame.height = height
        rootView.layoutParams = frame
        // The resizer is told the new height each time the frame changes.
        keyboardResizer?.setKeyboardOffset(height.toFloat())
    }

    /**
     * Shows (show = true) or hides the view, fading over duration ms after delay s when animated;
     * the game hears ShowTransitionFinished or HideTransitionFinished with the identifier.
     */
    fun setVisible(show: Boolean, animated: Boolean, duration: Int, delay: Float, identifier: String): Boolean {
        // A cancelled fade skips its withEndAction, so a previous call's identifier gets no
        // Finished message.
        rootView.animate().cancel()
        // Hiding sets GONE only at the end so the fade stays visible, and alpha returns to 1 so a
        // later show without animation is opaque.
        val end = Runnable {
            if (!show) rootView.visibility = View.GONE
            rootView.alpha = 1f
            send(if (show) "ShowTransitionFinished" else "HideTransitionFinished", identifier)
        }
        // The root is made visible before the fade starts so the fade-in can be seen.
        if (show) rootView.visibility = View.VISIBLE
        if (animated) {
            // A show fades in from 0, while a hide fades out from whatever alpha the root has now.
            if (show) rootView.alpha = 0f
            // Here duration is in milliseconds while delay is in seconds: duration 300 with delay
            // 0.25 fades over 300 ms after a 250 ms wait. ViewPropertyAnimator starts on its own,
            // without a start call.
            rootView.animate().alpha(if (show) 1f else 0f).setDuration(duration.toLong())
                .setStartDelay((delay * 1000).toLong()).withEndAction(end)
        } else {
            // Without animation the Finished message is sent before this method returns.
            end.run()
        }
        // The result is always true.
        return true
    }

    /** Moves and resizes to the frame over duration s after delay s, then tells AnimateToFinished. */
    fun animateTo(x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, identifier: String): Boolean {
        // Unlike setVisible, duration here is in seconds, so 0.5 becomes 500 ms.
        val startX = params.leftMargin
        val startY = params.topMargin
        // The ResizeAnimation is never started as a view Animation; the update listener below
        // drives it by hand, so size and position share one timing.
        val resize = ResizeAnimation(rootView, params.width, width, params.height, height)
        resize.isFillEnabled = true
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = (duration * 1000).toLong()
        animator.startDelay = (delay * 1000).toLong()
        animator.addUpdateListener {
            // Linear interpolation truncated to Int: from 0 toward 100 at fraction 0.5 the margin
            // is 50, and at fraction 0.999 it is 99.
            params.leftMargin = (startX + (x - startX) * it.animatedFraction).toInt()
            params.topMargin = (startY + (y - startY) * it.animatedFraction).toInt()
            resize.applyTransformation(it.animatedFraction, Transformation())
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Snaps to the exact target values that truncation may have missed, and refreshes
                // the keyboard offset.
                setFrame(x, y, width, height)
                send("AnimateToFinished", identifier)
            }
        })
        animator.start()
        // The result is always true; the finished message comes later from the listener.
        return true
    }

    fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    /**
     * After the removal the column holds only the WebView, so index 0 puts the toolbar above it
     * and index 1 puts it below.
     */
    fun setToolbarOnTop(onTop: Boolean) {
        column.removeView(toolbar)
        column.addView(toolbar, if (onTop) 0 else 1)
    }

    /**
     * Cancelling the fade stops its end action from running later, and removing the WebView from
     * the column leaves DestroyAction to destroy a detached view.
     */
    fun releaseResources() {
        rootView.animate().cancel()
        webView.stopLoading()
        column.removeView(webView)
    }

    /** file: navigations are held back while file access is off. */
    override val blocksFileUrls: Boolean
        get() = !webView.settings.allowFileAccess

    /** Once a page has finished loading, links followed from it may leave for the browser. */
    override val hasLoadedPage: Boolean
        get() = pageLoaded

    /**
     * Forwards each handler message to the game as MessageReceived.
     */
    override fun onMessage(msg: String) = send("MessageReceived", msg)

    /** Leaves full-screen video. */
    override fun reset() {
        // Returns early when no full-screen view is shown; the callback is cleared before
        // onCustomViewHidden, so if that call reaches onHideCustomView again, reset stops at once.
        val callback = customViewCallback ?: return
        customViewCallback = null
        rootView.removeView(customView)
        callback.onCustomViewHidden()
    }

    private inner class Client : WebViewClient() {
        /**
         * A true result cancels the WebView's own load; the second argument is true for subframe
         * requests.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
            urlHandler.shouldOverrideUrl(request.url.toString(), !request.isForMainFrame)

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (showSpinnerWhileLoading) showSpinner()
            send("PageStarted", url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            pageLoaded = true
            if (showSpinnerWhileLoading) hideSpinner()
            send("PageFinished", url)
        }

        /**
         * Only main-frame failures are reported, as JSON with url, the WebViewClient ERROR_ code
         * and the description; subresource errors are ignored.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) send("PageErrorReceived", JSONObject().put("url", request.url.toString())
                .put("code", error.errorCode).put("message", error.description.toString()).toString())
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // A URL whose host cannot be parsed gives null, which is never in the set, so the
            // error is cancelled.
            if (Uri.parse(error.url).host in config.settings.sslExceptionDomains) handler.proceed() else handler.cancel()
        }

        /**
         * Tries saved credentials first when the handler allows reuse, then cancels if pop-ups are
         * off, and otherwise asks in a dialog.
         */
        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            val database = WebViewDatabase.getInstance(activity)
            val saved = database.getHttpAuthUsernamePassword(host, realm)
            // saved holds the user name at index 0 and the password at index 1.
            if (saved != null && handler.useHttpAuthUsernamePassword()) return handler.proceed(saved[0], saved[1])
            if (!allowHttpAuthPopUp) return handler.cancel()
            val user = EditText(activity)
            val password = EditText(activity)
            password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val fields = LinearLayout(activity)
            fields.orientation = LinearLayout.VERTICAL
            fields.addView(user)
            fields.addView(password)
            // The dialog title shows only the host, not the realm.
            AlertDialog.Builder(activity).setTitle(host).setView(fields)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    database.setHttpAuthUsernamePassword(host, realm, user.text.toString(), password.text.toString())
                    // The entered values were saved just before this, so the next challenge for
                    // the same host and realm skips the dialog.
                    handler.proceed(user.text.toString(), password.text.toString())
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> handler.cancel() }
                .show()
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            // The origin host must exactly match a trusted entry; on a match every requested
            // resource is granted, and otherwise the whole request is denied.
            if (request.origin.host in config.settings.permissionTrustDomains) request.grant(request.resources) else request.deny()
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            customView = view
            customViewCallback = callback
            // The full-screen view is added inside rootView over the column, so it covers only the
            // frame's area and not the whole screen.
            rootView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        /**
         * Leaving full screen uses the same cleanup as the reset call from UrlHandler.
         */
        override fun onHideCustomView() = reset()
    }
}
