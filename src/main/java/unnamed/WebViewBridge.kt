/*
 * Lets a Unity player on Android drive named web views through static entry points on the
 * companion object. Most calls wrap their arguments in an action object and hand it to
 * UiDispatcher, which moves the work onto the activity's UI thread. Per-view actions are looked up
 * by name in WebViewRegistry.instance.states when they run. Calls returning Unit are
 * fire-and-forget. Calls returning a value block the caller for up to RUN_SYNC_WAIT_TIME_MS and
 * fall back to false, "" or 1f when there is no answer. Cookie, screen-size and log-level calls
 * skip the dispatcher and act directly on the calling thread.
 */
package unnamed

import android.view.View
import android.webkit.CookieManager
import app.webview.AddSslExceptionDomainAction
import app.webview.AddJavaScriptAction
import app.webview.AddPermissionTrustDomainAction
import app.webview.AddUrlSchemeAction
import app.webview.SetAllowFileAccessFromFileUrlsAction
import app.webview.SetAllowFileAccessAction
import app.webview.AnimateToAction
import app.webview.CanGoBackQuery
import app.webview.CanGoForwardQuery
import app.webview.CaptureSnapshotAction
import app.webview.CleanCacheAction
import app.webview.ClearHttpAuthAction
import app.webview.CookieCleaner
import app.webview.DestroyAction
import app.webview.GetUrlQuery
import app.webview.GetUserAgentQuery
import app.webview.GetWebViewAlphaQuery
import app.webview.GoBackAction
import app.webview.GoForwardAction
import app.webview.HideAction
import app.webview.HideAsyncAction
import app.webview.HideSpinnerAction
import app.webview.InitAction
import app.webview.LoadAction
import app.webview.ShowAsyncAction
import app.webview.LoadHtmlStringAction
import app.webview.SetLoadWithOverviewModeAction
import app.webview.SetOpenLinksInExternalBrowserAction
import app.webview.PrepareAction
import app.webview.PrintAction
import app.webview.RemovePermissionTrustDomainAction
import app.webview.RemoveSslExceptionDomainAction
import app.webview.RemoveUrlSchemeAction
import app.webview.ReloadAction
import app.webview.ScrollToAction
import app.webview.WebViewLogger
import app.webview.SetAcceptThirdPartyCookiesAction
import app.webview.SetAllowAutoPlayAction
import app.webview.SetAllowHttpAuthPopUpWindowAction
import app.webview.SetAllowJavaScriptOpenWindowAction
import app.webview.SetAllowUniversalAccessFromFileUrlsAction
import app.webview.SetAllowUserDismissSpinnerByGestureAction
import app.webview.SetBackgroundColorAction
import app.webview.SetTransparencyClickingThroughEnabledAction
import app.webview.SetBouncesEnabledAction
import app.webview.SetCalloutEnabledAction
import app.webview.SetDefaultFontSizeAction
import app.webview.SetDownloadEventForContextMenuEnabledAction
import app.webview.SetEmbeddedToolbarBackgroundColorAction
import app.webview.SetEmbeddedToolbarButtonTextColorAction
import app.webview.SetEmbeddedToolbarDoneButtonTextAction
import app.webview.SetEmbeddedToolbarGoBackButtonTextAction
import app.webview.SetEmbeddedToolbarGoForwardButtonTextAction
import app.webview.SetEmbeddedToolbarNavigationButtonsShowAction
import app.webview.SetEmbeddedToolbarOnTopAction
import app.webview.SetEmbeddedToolbarTitleTextAction
import app.webview.SetEmbeddedToolbarTitleTextColorAction
import app.webview.SetEnableKeyboardAvoidanceAction
import app.webview.SetFrameAction
import app.webview.SetHeaderFieldAction
import app.webview.SetHorizontalScrollBarEnabledAction
import app.webview.SetJavaScriptEnabledAction
import app.webview.SetPositionAction
import app.webview.SetShowEmbeddedToolbarAction
import app.webview.SetShowSpinnerWhileLoadingAction
import app.webview.SetSizeAction
import app.webview.SetSpinnerTextAction
import app.webview.SetSupportMultipleWindowsAction
import app.webview.SetTextZoomAction
import app.webview.SetUseWideViewPortAction
import app.webview.SetUserInteractionEnabledAction
import app.webview.SetVerticalScrollBarEnabledAction
import app.webview.SetWebContentsDebuggingEnabledAction
import app.webview.SetWebViewAlphaAction
import app.webview.SetZoomEnabledAction
import app.webview.ShowAction
import app.webview.ShowSpinnerAction
import app.webview.StopAction
import app.webview.EvaluateJavaScriptAction
import app.webview.SetUserAgentAction
import app.webview.WebViewAvailabilityCheck
import app.webview.WebViewRegistry
import app.webview.WebViewState
import com.unity3d.player.UnityPlayer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WebViewBridge {
    companion object {
        /**
         * Upper bound, in milliseconds, that runSync and runSyncOnView block their caller; with
         * 5000L a query to a busy or missing view returns its fallback after about five seconds.
         */
        private const val RUN_SYNC_WAIT_TIME_MS = 5000L

        /**
         * Fire-and-forget: the script and identifier are queued for the UI thread and this returns
         * at once, so nothing about the script's outcome comes back through this call.
         */
        @JvmStatic
        fun funAddJavaScript(name: String, jsString: String, identifier: String) {
            UiDispatcher.postToView(name, AddJavaScriptAction(jsString, identifier))
        }

        @JvmStatic
        fun funAddPermissionTrustDomain(name: String, domain: String) {
            UiDispatcher.postToView(name, AddPermissionTrustDomainAction(domain))
        }

        @JvmStatic
        fun funAddSslExceptionDomain(name: String, domain: String) {
            UiDispatcher.postToView(name, AddSslExceptionDomainAction(domain))
        }

        @JvmStatic
        fun funAddUrlScheme(name: String, scheme: String) {
            UiDispatcher.postToView(name, AddUrlSchemeAction(scheme))
        }

        /**
         * Blocks until the UI thread has run the animation action on the named view and returns
         * its Boolean. A missing view or a timeout also yields false, so false alone does not tell
         * a rejected animation from an absent view.
         */
        @JvmStatic
        fun funAnimateTo(
            name: String, x: Int, y: Int, width: Int, height: Int,
            duration: Float, delay: Float, identifier: String
        ): Boolean {
            return UiDispatcher.runSyncOnView(name, AnimateToAction(x, y, width, height, duration, delay, identifier)) ?: false
        }

        /**
         * Blocks for the view's answer; false is also returned when the name is unknown or the UI
         * thread does not answer within RUN_SYNC_WAIT_TIME_MS.
         */
        @JvmStatic
        fun funCanGoBack(name: String): Boolean {
            return UiDispatcher.runSyncOnView(name, CanGoBackQuery) ?: false
        }

        @JvmStatic
        fun funCanGoForward(name: String): Boolean {
            return UiDispatcher.runSyncOnView(name, CanGoForwardQuery) ?: false
        }

        @JvmStatic
        fun funCaptureSnapshot(name: String, filePath: String?) {
            UiDispatcher.postToView(name, CaptureSnapshotAction(filePath))
        }

        @JvmStatic
        fun funCleanCache(name: String) {
            UiDispatcher.postToView(name, CleanCacheAction)
        }

        /**
         * Runs on the calling thread rather than through UiDispatcher and takes no view name, so
         * it is not scoped to any single view.
         */
        @JvmStatic
        fun funClearCookies() {
            CookieCleaner.clearCookies()
        }

        /**
         * Credentials are not tied to a view name here, so the action goes through postToUiThread
         * and runs even when no view is registered.
         */
        @JvmStatic
        fun funClearHttpAuthUsernamePassword(host: String, realm: String) {
            UiDispatcher.postToUiThread(ClearHttpAuthAction(host, realm))
        }

        @JvmStatic
        fun funDestroy(name: String) {
            UiDispatcher.postToView(name, DestroyAction)
        }

        @JvmStatic
        fun funEvaluateJavaScript(name: String, jsString: String, identifier: String) {
            UiDispatcher.postToView(name, EvaluateJavaScriptAction(jsString, identifier))
        }

        /**
         * Reads the cookie header for url straight from CookieManager on the calling thread and
         * walks its entries from last to first, so when a key appears twice the later entry wins:
         * for "a=1; b=2; a=3" and key "a" the result is "3". A null header, a missing key, or a
         * key present only without "=" gives "".
         */
        @JvmStatic
        fun funGetCookie(url: String, key: String): String {
            var result: String? = ""
            val cm = CookieManager.getInstance()
            val cookies = cm.getCookie(url)
            if (cookies != null) {
                val split = Regex(";").split(cookies, 0)
                for (cookie in split.reversed()) {
                    // Entries after the first keep the space that follows ';', so trimming is
                    // needed before the name is compared; without it, " b=2" would never match key
                    // "b".
                    val str = cookie.trim()
                    // Kotlin's split keeps trailing empty pieces, so "a=" gives ["a", ""] and
                    // yields "". A bare "a" gives one piece and is skipped. For "a=x=y" the value
                    // is "x=y".
                    val nameValues = Regex("=").split(str, 2)
                    if (nameValues.size >= 2) {
                        if (nameValues[0] == key) {
                            result = nameValues[1]
                            break
                        }
                    }
                }
            }
            return result ?: ""
        }

        /**
         * Falls back to "" when the view is missing or the UI thread misses the wait.
         */
        @JvmStatic
        fun funGetUrl(name: String): String {
            return UiDispatcher.runSyncOnView(name, GetUrlQuery) ?: ""
        }

        @JvmStatic
        fun funGetUserAgent(name: String): String {
            return UiDispatcher.runSyncOnView(name, GetUserAgentQuery) ?: ""
        }

        /**
         * Falls back to 1f, fully opaque, when the view is missing or the query times out.
         */
        @JvmStatic
        fun funGetWebViewAlpha(name: String): Float {
            return UiDispatcher.runSyncOnView(name, GetWebViewAlphaQuery) ?: 1f
        }

        @JvmStatic
        fun funGoBack(name: String) {
            UiDispatcher.postToView(name, GoBackAction)
        }

        @JvmStatic
        fun funGoForward(name: String) {
            UiDispatcher.postToView(name, GoForwardAction)
        }

        /**
         * Synchronous form that waits for the action's Boolean; funHideAsync takes the same
         * arguments but returns before the UI thread runs them.
         */
        @JvmStatic
        fun funHide(name: String, animated: Boolean, duration: Int, delay: Float, identifier: String): Boolean {
            return UiDispatcher.runSyncOnView(name, HideAction(animated, duration, delay, identifier)) ?: false
        }

        @JvmStatic
        fun funHideAsync(name: String, animated: Boolean, duration: Int, delay: Float, identifier: String) {
            UiDispatcher.postToView(name, HideAsyncAction(animated, duration, delay, identifier))
        }

        @JvmStatic
        fun funHideSpinner(name: String) {
            UiDispatcher.postToView(name, HideSpinnerAction)
        }

        /**
         * Goes through postToUiThread rather than postToView, so it runs even though nothing is
         * registered under name yet; the name travels inside the action instead.
         */
        @JvmStatic
        fun funInit(name: String, x: Int, y: Int, width: Int, height: Int) {
            UiDispatcher.postToUiThread(InitAction(name, x, y, width, height))
        }

        /**
         * Runs the check on the UI thread and waits for it; a timeout or interrupted wait reports
         * false.
         */
        @JvmStatic
        fun funIsWebViewSupported(): Boolean {
            return UiDispatcher.runSync(WebViewAvailabilityCheck) ?: false
        }

        @JvmStatic
        fun funLoad(name: String, url: String?) {
            UiDispatcher.postToView(name, LoadAction(url))
        }

        @JvmStatic
        fun funLoadHTMLString(name: String, html: String?, baseURL: String?) {
            UiDispatcher.postToView(name, LoadHtmlStringAction(html, baseURL))
        }

        /**
         * Blocks until the prepare action has run on the UI thread or the wait expires; its result
         * is discarded, so a timeout is not reported to the caller.
         */
        @JvmStatic
        fun funPrepare() {
            UiDispatcher.runSync(PrepareAction)
        }

        @JvmStatic
        fun funPrint(name: String) {
            UiDispatcher.postToView(name, PrintAction)
        }

        @JvmStatic
        fun funReload(name: String) {
            UiDispatcher.postToView(name, ReloadAction)
        }

        /**
         * Overwrites every entry whose name equals key with an empty value for the same url, so
         * duplicates are all cleared. The limit-0 split keeps every piece after further '=' signs:
         * "a=x=y" gives three pieces and still matches, while a bare "a" gives one piece and is
         * left alone.
         */
        @JvmStatic
        fun funRemoveCookie(url: String, key: String) {
            val cm = CookieManager.getInstance()
            val cookies = cm.getCookie(url)
            if (cookies != null) {
                val split = Regex(";").split(cookies, 0)
                for (cookie in split) {
                    val str = cookie.trim()
                    val nameValues = Regex("=").split(str, 0)
                    if (nameValues.size >= 2 && key == nameValues[0]) {
                        cm.setCookie(url, nameValues[0] + "=")
                    }
                }
            }
        }

        /**
         * Same walk as funRemoveCookie without the name check: every entry that contains '=' is
         * rewritten as "name=" for url, for example "a=1; b=2" becomes two calls with "a=" and
         * "b=".
         */
        @JvmStatic
        fun funRemoveCookies(url: String) {
            val cm = CookieManager.getInstance()
            val cookies = cm.getCookie(url)
            if (cookies != null) {
                val split = Regex(";").split(cookies, 0)
                for (cookie in split) {
                    val str = cookie.trim()
                    val nameValues = Regex("=").split(str, 0)
                    if (nameValues.size >= 2) {
                        cm.setCookie(url, nameValues[0] + "=")
                    }
                }
            }
        }

        @JvmStatic
        fun funRemovePermissionTrustDomain(name: String, domain: String) {
            UiDispatcher.postToView(name, RemovePermissionTrustDomainAction(domain))
        }

        @JvmStatic
        fun funRemoveSslExceptionDomain(name: String, domain: String) {
            UiDispatcher.postToView(name, RemoveSslExceptionDomainAction(domain))
        }

        @JvmStatic
        fun funRemoveUrlScheme(name: String, scheme: String) {
            UiDispatcher.postToView(name, RemoveUrlSchemeAction(scheme))
        }

        /**
         * Height in pixels of the activity's content view, read on the calling thread without
         * UiDispatcher. It is 0 before the first layout pass, and the !! throws if the activity
         * has no content view.
         */
        @JvmStatic
        fun funScreenHeight(): Float {
            val activity = UnityPlayer.currentActivity
            val view = activity.findViewById<View>(android.R.id.content)
            return view!!.height.toFloat()
        }

        /**
         * Width counterpart of funScreenHeight, with the same thread, layout and null behaviour.
         */
        @JvmStatic
        fun funScreenWidth(): Float {
            val activity = UnityPlayer.currentActivity
            val view = activity.findViewById<View>(android.R.id.content)
            return view!!.width.toFloat()
        }

        @JvmStatic
        fun funScrollTo(name: String, x: Int, y: Int, animated: Boolean) {
            UiDispatcher.postToView(name, ScrollToAction(x, y, animated))
        }

        @JvmStatic
        fun funSetAcceptThirdPartyCookies(name: String, accept: Boolean) {
            UiDispatcher.postToView(name, SetAcceptThirdPartyCookiesAction(accept))
        }

        /**
         * Takes no view name and is dispatched with postToUiThread, so it runs whether or not any
         * view is registered; the other name-less setters below follow the same path.
         */
        @JvmStatic
        fun funSetAllowAutoPlay(allow: Boolean) {
            UiDispatcher.postToUiThread(SetAllowAutoPlayAction(allow))
        }

        @JvmStatic
        fun funSetAllowFileAccess(name: String, allow: Boolean) {
            UiDispatcher.postToView(name, SetAllowFileAccessAction(allow))
        }

        @JvmStatic
        fun funSetAllowFileAccessFromFileURLs(name: String, allow: Boolean) {
            UiDispatcher.postToView(name, SetAllowFileAccessFromFileUrlsAction(allow))
        }

        @JvmStatic
        fun funSetAllowHTTPAuthPopUpWindow(name: String, allow: Boolean) {
            UiDispatcher.postToView(name, SetAllowHttpAuthPopUpWindowAction(allow))
        }

        @JvmStatic
        fun funSetAllowJavaScriptOpenWindow(allow: Boolean) {
            UiDispatcher.postToUiThread(SetAllowJavaScriptOpenWindowAction(allow))
        }

        @JvmStatic
        fun funSetAllowUniversalAccessFromFileURLs(allow: Boolean) {
            UiDispatcher.postToUiThread(SetAllowUniversalAccessFromFileUrlsAction(allow))
        }

        @JvmStatic
        fun funSetAllowUserDismissSpinnerByGesture(name: String, allow: Boolean) {
            UiDispatcher.postToView(name, SetAllowUserDismissSpinnerByGestureAction(allow))
        }

        @JvmStatic
        fun funSetBackgroundColor(
            name: String, red: Float, green: Float, blue: Float, alpha: Float
        ) {
            UiDispatcher.postToView(name, SetBackgroundColorAction(red, green, blue, alpha))
        }

        @JvmStatic
        fun funSetBouncesEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetBouncesEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetCalloutEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetCalloutEnabledAction(enabled))
        }

        /**
         * Writes on the calling thread and flushes right away, so the cookie is committed to
         * persistent storage rather than only held in memory. The cookie argument is a raw header
         * string such as "k=v".
         */
        @JvmStatic
        fun funSetCookie(url: String, cookie: String) {
            val manager = CookieManager.getInstance()
            manager.setCookie(url, cookie)
            manager.flush()
        }

        @JvmStatic
        fun funSetDefaultFontSize(name: String, fontSize: Int) {
            UiDispatcher.postToView(name, SetDefaultFontSizeAction(fontSize))
        }

        @JvmStatic
        fun funSetDownloadEventForContextMenuEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetDownloadEventForContextMenuEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarBackgroundColor(
            name: String, red: Float, green: Float, blue: Float, alpha: Float
        ) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarBackgroundColorAction(red, green, blue, alpha))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarButtonTextColor(
            name: String, red: Float, green: Float, blue: Float, alpha: Float
        ) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarButtonTextColorAction(red, green, blue, alpha))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarDoneButtonText(name: String, text: String) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarDoneButtonTextAction(text))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarGoBackButtonText(name: String, text: String) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarGoBackButtonTextAction(text))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarGoForwardButtonText(name: String, text: String) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarGoForwardButtonTextAction(text))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarNavigationButtonsShow(name: String, show: Boolean) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarNavigationButtonsShowAction(show))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarOnTop(name: String, onTop: Boolean) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarOnTopAction(onTop))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarTitleText(name: String, text: String) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarTitleTextAction(text))
        }

        @JvmStatic
        fun funSetEmbeddedToolbarTitleTextColor(
            name: String, red: Float, green: Float, blue: Float, alpha: Float
        ) {
            UiDispatcher.postToView(name, SetEmbeddedToolbarTitleTextColorAction(red, green, blue, alpha))
        }

        @JvmStatic
        fun funSetEnableKeyboardAvoidance(enabled: Boolean) {
            UiDispatcher.postToUiThread(SetEnableKeyboardAvoidanceAction(enabled))
        }

        @JvmStatic
        fun funSetFrame(name: String, x: Int, y: Int, width: Int, height: Int) {
            UiDispatcher.postToView(name, SetFrameAction(x, y, width, height))
        }

        @JvmStatic
        fun funSetHeaderField(name: String, key: String, value: String?) {
            UiDispatcher.postToView(name, SetHeaderFieldAction(key, value))
        }

        @JvmStatic
        fun funSetHorizontalScrollBarEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetHorizontalScrollBarEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetJavaScriptEnabled(enabled: Boolean) {
            UiDispatcher.postToUiThread(SetJavaScriptEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetLoadWithOverviewMode(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetLoadWithOverviewModeAction(enabled))
        }

        /**
         * Assigned directly on the calling thread rather than posted, so the new level is in place
         * before this returns.
         */
        @JvmStatic
        fun funSetLogLevel(logLevel: Int) {
            WebViewLogger.instance.logLevel = logLevel
        }

        @JvmStatic
        fun funSetOpenLinksInExternalBrowser(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetOpenLinksInExternalBrowserAction(enabled))
        }

        @JvmStatic
        fun funSetPosition(name: String, x: Int, y: Int) {
            UiDispatcher.postToView(name, SetPositionAction(x, y))
        }

        @JvmStatic
        fun funSetShowEmbeddedToolbar(name: String, show: Boolean) {
            UiDispatcher.postToView(name, SetShowEmbeddedToolbarAction(show))
        }

        @JvmStatic
        fun funSetShowSpinnerWhileLoading(name: String, visible: Boolean) {
            UiDispatcher.postToView(name, SetShowSpinnerWhileLoadingAction(visible))
        }

        @JvmStatic
        fun funSetSize(name: String, width: Int, height: Int) {
            UiDispatcher.postToView(name, SetSizeAction(width, height))
        }

        @JvmStatic
        fun funSetSpinnerText(name: String, text: String) {
            UiDispatcher.postToView(name, SetSpinnerTextAction(text))
        }

        @JvmStatic
        fun funSetSupportMultipleWindows(name: String, reserved: Boolean, enabled: Boolean) {
            UiDispatcher.postToView(name, SetSupportMultipleWindowsAction(enabled))
        }

        @JvmStatic
        fun funSetTextZoom(name: String, value: Int) {
            UiDispatcher.postToView(name, SetTextZoomAction(value))
        }

        @JvmStatic
        fun funSetTransparencyClickingThroughEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetTransparencyClickingThroughEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetUseWideViewPort(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetUseWideViewPortAction(enabled))
        }

        @JvmStatic
        fun funSetUserAgent(name: String, userAgent: String) {
            UiDispatcher.postToView(name, SetUserAgentAction(userAgent))
        }

        @JvmStatic
        fun funSetUserInteractionEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetUserInteractionEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetVerticalScrollBarEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetVerticalScrollBarEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetWebContentsDebuggingEnabled(enabled: Boolean) {
            UiDispatcher.postToUiThread(SetWebContentsDebuggingEnabledAction(enabled))
        }

        @JvmStatic
        fun funSetWebViewAlpha(name: String, alpha: Float) {
            UiDispatcher.postToView(name, SetWebViewAlphaAction(alpha))
        }

        @JvmStatic
        fun funSetZoomEnabled(name: String, enabled: Boolean) {
            UiDispatcher.postToView(name, SetZoomEnabledAction(enabled))
        }

        /**
         * Synchronous counterpart of funShowAsync: waits for the action's Boolean, and returns
         * false for a missing view or timeout.
         */
        @JvmStatic
        fun funShow(name: String, animated: Boolean, duration: Int, delay: Float, identifier: String): Boolean {
            return UiDispatcher.runSyncOnView(name, ShowAction(animated, duration, delay, identifier)) ?: false
        }

        @JvmStatic
        fun funShowAsync(name: String, animated: Boolean, duration: Int, delay: Float, identifier: String) {
            UiDispatcher.postToView(name, ShowAsyncAction(animated, duration, delay, identifier))
        }

        @JvmStatic
        fun funShowSpinner(name: String) {
            UiDispatcher.postToView(name, ShowSpinnerAction)
        }

        @JvmStatic
        fun funStop(name: String) {
            UiDispatcher.postToView(name, StopAction)
        }
    }

    /**
     * Offers two paths: postToUiThread for work not tied to a view, and postToView for work that
     * needs the WebViewState under a name. Both use runOnUiThread, which runs the block at once
     * when already on the UI thread and otherwise queues it. Blocks posted from the same thread
     * therefore run in the order they were submitted.
     */
    object UiDispatcher {
        fun postToUiThread(function: () -> Unit) {
            UnityPlayer.currentActivity.runOnUiThread { invokeRunnable(function) }
        }
        // Waits at most RUN_SYNC_WAIT_TIME_MS for the UI thread; yields null when it did not finish in time.
        fun <T> runSync(function: () -> T): T? {
            // Single-count latch: the UI-thread block counts it down after storing the result, and
            // that countDown makes the assignment to ref visible to the waiting thread once await
            // returns.
            val lock = CountDownLatch(1)
            var ref: T? = null
            postToUiThread {
                ref = function()
                lock.countDown()
            }
            // If this is called on the UI thread itself, runOnUiThread runs the block inline, so
            // the latch is already at zero and await returns immediately instead of waiting on
            // itself.
            try {
                // The Boolean from await is not checked; callers learn of a timeout only through
                // ref still being null.
                lock.await(RUN_SYNC_WAIT_TIME_MS, TimeUnit.MILLISECONDS)
            } catch (ex: Exception) {
                WebViewLogger.instance.log("Exception detected: " + ex.message)
            }
            return ref
        }
        /**
         * The lookup by name happens only when the block runs on the UI thread, not when it is
         * posted, so it sees the registry as left by every earlier queued action.
         */
        fun postToView(name: String, function: (WebViewState) -> Unit) {
            UnityPlayer.currentActivity.runOnUiThread { invokeOnView(name, function) }
        }
        // Same as runSync, but runs against the named web view; yields null if it is missing or too slow.
        fun <T> runSyncOnView(name: String, function: (WebViewState) -> T): T? {
            val lock = CountDownLatch(1)
            var ref: T? = null
            // If name is not in the registry the block never runs, the latch stays at one, and the
            // caller waits the full RUN_SYNC_WAIT_TIME_MS before getting null.
            postToView(name) {
                ref = function(it)
                lock.countDown()
            }
            try {
                lock.await(RUN_SYNC_WAIT_TIME_MS, TimeUnit.MILLISECONDS)
            } catch (ex: Exception) {
                WebViewLogger.instance.log("Exception detected: " + ex.message)
            }
            return ref
        }
        /**
         * Looks up the state by exact name; a missing key yields null and the runner is skipped
         * without any log entry.
         */
        fun invokeOnView(name: String, runner: (WebViewState) -> Unit) {
            WebViewRegistry.instance.states[name]?.let(runner)
        }
        /**
         * Runs the block directly on the current thread; postToUiThread routes every name-less
         * action through here once it is on the UI thread.
         */
        fun invokeRunnable(runnable: () -> Unit) {
            runnable()
        }
    }
}
