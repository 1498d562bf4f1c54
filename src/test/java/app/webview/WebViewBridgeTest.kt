/*
 * Drives the bridge's static fun calls against a web view named v under Robolectric. Each test
 * checks the effect on the view, its shadow, the registry and the messages sent to the game. Many
 * calls take effect only after Launch.idle, while the query calls answer at once. Globals live in
 * WebViewState and WebViewLogger statics, and the test that changes them resets them at its end.
 */
package app.webview

import android.content.DialogInterface
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.EditText
import com.android.internal.view.menu.ContextMenuBuilder
import com.android.internal.view.menu.MenuItemImpl
import com.talmevan.soli.Launch
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import unnamed.WebViewBridge.Companion as Web

/** The game's web view calls (J27-J31, J35) on view "v" of the launched app. */
@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private lateinit var state: WebViewState
    /**
     * A getter, so it always shadows the current state's web view.
     */
    private val shadow get() = shadowOf(state.webView)

    @Before
    fun setUp() {
        // The resume stops early (Launch.app); attaching the window lets view animations run.
        Launch.app().visible()
        // The registry outlives each test, so views left by earlier tests are removed first.
        WebViewRegistry.instance.states.clear()
        Web.funInit("v", 10, 20, 300, 400)
        // The view is made by posted work and appears in the registry only after idling; otherwise
        // the !! below fails the setup.
        Launch.idle()
        state = WebViewRegistry.instance.states["v"]!!
    }

    /**
     * Each message reads as view name, event and payload, separated by spaces, and the queue is
     * drained so every check sees only new messages.
     */
    private fun messages() = UnityPlayer.messages.toList().also { UnityPlayer.messages.clear() }

    /**
     * Margins come first, then size, in the order funInit takes them.
     */
    private fun frame() = state.params.run { listOf(leftMargin, topMargin, width, height) }

    @Test
    fun j27ShowHideAnimateLayoutDestroy() {
        assertEquals(android.R.id.content, (state.rootView.parent as View).id)
        assertEquals(listOf(10, 20, 300, 400), frame())
        assertEquals(View.GONE, state.rootView.visibility)
        assertTrue(Web.funShow("v", false, 0, 0f, "s1"))
        assertEquals(View.VISIBLE, state.rootView.visibility)
        val start = SystemClock.uptimeMillis()
        Web.funHideAsync("v", true, 300, 0.5f, "h1")
        // An animated async hide leaves the view visible until the idle loop plays the frames.
        assertEquals(View.VISIBLE, state.rootView.visibility)
        Launch.idle() // runs the animation frames, moving the clock on
        assertEquals(View.GONE, state.rootView.visibility)
        // Idling moved the uptime clock at least 800 ms, so the hide waited out its timing instead
        // of ending at once.
        assertTrue(SystemClock.uptimeMillis() - start >= 800)
        Web.funShowAsync("v", false, 0, 0f, "s2")
        assertTrue(Web.funAnimateTo("v", 50, 60, 200, 100, 0.2f, 0f, "a1"))
        Launch.idle()
        assertEquals(listOf(50, 60, 200, 100), frame())
        assertTrue(Web.funHide("v", false, 0, 0f, "h2"))
        // Each call reports once, with its identifier, in the order its transition finished.
        assertEquals(listOf("v ShowTransitionFinished s1", "v HideTransitionFinished h1", "v ShowTransitionFinished s2",
            "v AnimateToFinished a1", "v HideTransitionFinished h2"), messages())
        Web.funSetFrame("v", 1, 2, 3, 4)
        Web.funSetPosition("v", 5, 6)
        Web.funSetSize("v", 70, 80)
        Web.funSetWebViewAlpha("v", 0.5f)
        Web.funSetBackgroundColor("v", 1f, 0f, 0f, 1f)
        Launch.idle()
        // Later calls override parts of earlier ones: position 5,6 replaces 1,2, and size 70,80
        // replaces 3,4.
        assertEquals(listOf(5, 6, 70, 80), frame())
        assertEquals(0.5f, Web.funGetWebViewAlpha("v"), 0f)
        // Red, green, blue and alpha floats of 1,0,0,1 become opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), shadow.backgroundColor)
        assertEquals((state.rootView.parent as View).width.toFloat(), Web.funScreenWidth(), 0f)
        Web.funDestroy("v")
        Launch.idle()
        // Destruction is posted too; after idling, the root view is detached, destroy was called
        // and the registry is empty.
        assertNull(state.rootView.parent)
        assertTrue(shadow.wasDestroyCalled() && WebViewRegistry.instance.states.isEmpty())
    }

    @Test
    fun j28LoadAndNavigate() {
        // Headers apply in order, and the null value removes X-B again, so only X-A goes with the
        // load.
        for ((key, value) in listOf("X-A" to "1", "X-B" to "2", "X-B" to null)) Web.funSetHeaderField("v", key, value)
        Web.funLoad("v", "https://a.test/p")
        Launch.idle()
        assertEquals(mapOf("X-A" to "1"), shadow.lastAdditionalHttpHeaders)
        assertEquals("https://a.test/p", Web.funGetUrl("v"))
        Web.funLoadHTMLString("v", "<p>hi</p>", "https://b.test/")
        Web.funReload("v")
        Launch.idle()
        // The HTML load with its base URL and the reload are both posted, so one idle lets both be
        // checked.
        assertEquals("<p>hi</p> https://b.test/", shadow.lastLoadDataWithBaseURL.run { "$data $baseUrl" })
        assertEquals(1, shadow.reloadInvocations)
        // History is pushed straight onto the shadow, so back and forward have entries to move
        // over.
        shadow.pushEntryToHistory("https://a.test/1")
        shadow.pushEntryToHistory("https://a.test/2")
        assertTrue(Web.funCanGoBack("v") && !Web.funCanGoForward("v"))
        Web.funGoBack("v")
        assertEquals("https://a.test/1", Web.funGetUrl("v"))
        assertTrue(Web.funCanGoForward("v"))
        Web.funGoForward("v")
        Web.funSetUserAgent("v", "UA/1")
        // Going forward from the first entry lands on the second, and the user agent reads back as
        // it was set.
        assertEquals("https://a.test/2", Web.funGetUrl("v"))
        assertEquals("UA/1", Web.funGetUserAgent("v"))
        // The temp file is deleted at once, so a non-empty file afterwards proves the snapshot
        // wrote it.
        val file = java.io.File.createTempFile("snap", ".png").apply { delete() }
        Web.funCaptureSnapshot("v", file.path)
        assertTrue(file.length() > 0)
        assertEquals(listOf("v CaptureSnapshotFinished ${file.path}"), messages())
    }

    @Test
    fun j29JavaScriptResultsReachTheGame() {
        Web.funEvaluateJavaScript("v", "1+1", "e1")
        assertEquals("1+1", shadow.lastEvaluatedJavascript)
        // The test plays the WebView by calling the stored callback with a result.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("2")
        Web.funAddJavaScript("v", "var a=1", "j1")
        // A null result still reports, with only the identifier in the JSON.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals(listOf("v EvalJavaScriptFinished {\"identifier\":\"e1\",\"data\":\"2\"}",
            "v AddJavaScriptFinished {\"identifier\":\"j1\"}"), messages())
        // Global settings: for views made afterwards.
        Web.funSetJavaScriptEnabled(false)
        Web.funSetAllowJavaScriptOpenWindow(true)
        Web.funInit("w", 0, 0, 10, 10)
        Launch.idle()
        val w = WebViewRegistry.instance.states["w"]!!.webView.settings
        assertTrue(!w.javaScriptEnabled && w.javaScriptCanOpenWindowsAutomatically)
        // v was made before the change and keeps JavaScript on.
        assertTrue(state.webView.settings.javaScriptEnabled)
        // Statics outlive the test, so the defaults are restored for later tests.
        WebViewState.javaScriptEnabled = true
        WebViewState.allowJavaScriptOpenWindow = false
    }

    @Test
    fun j30CookieRulesCacheAndHttpAuth() {
        val url = "https://c.test/"
        for (cookie in listOf("a=1", "b=x=y", "c=")) Web.funSetCookie(url, cookie)
        // Missing name, empty value and unknown url give ""; "b=x=y" gives "x".
        assertEquals(listOf("1", "x=y", "", "", ""), listOf("a", "b", "c", "zz").map { Web.funGetCookie(url, it) } +
            Web.funGetCookie("https://other.test/", "a"))
        Web.funRemoveCookie(url, "a")
        // Removal works per name: b keeps x=y, because the cookie is cut at its first = only.
        assertEquals(listOf("", "x=y"), listOf("a", "b").map { Web.funGetCookie(url, it) })
        Web.funRemoveCookies(url)
        assertEquals("", Web.funGetCookie(url, "b"))
        Web.funClearCookies()
        // After all cookies are cleared, the CookieManager itself answers null, where funGetCookie
        // answers an empty string.
        assertNull(CookieManager.getInstance().getCookie(url))
        Web.funCleanCache("v")
        Launch.idle()
        assertTrue(shadow.didClearCacheIncludeDiskFiles())
        // An HTTP-auth request with no saved password (Robolectric's WebViewDatabase keeps none) asks in a
        // dialog; with the pop-up off it is cancelled.
        var auth = ""
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { auth = "$username:$password" }
            override fun cancel() { auth = "cancel" }
        }
        // Clearing saved credentials first sends the request to the dialog.
        Web.funClearHttpAuthUsernamePassword("h.test", "r")
        shadow.webViewClient.onReceivedHttpAuthRequest(state.webView, handler, "h.test", "r")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText("u")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launch.idle()
        assertEquals("u:", auth)
        Web.funSetAllowHTTPAuthPopUpWindow("v", false)
        // The same request now ends without a dialog.
        shadow.webViewClient.onReceivedHttpAuthRequest(state.webView, handler, "h.test", "r")
        assertEquals("cancel", auth)
    }

    @Test
    fun j31SettingsReadBack() {
        Web.funSetZoomEnabled("v", true)
        Web.funSetTextZoom("v", 150)
        Web.funSetDefaultFontSize("v", 20)
        Web.funSetHorizontalScrollBarEnabled("v", false)
        Web.funSetVerticalScrollBarEnabled("v", false)
        Web.funSetUseWideViewPort("v", true)
        Web.funSetLoadWithOverviewMode("v", true)
        Web.funSetAllowFileAccess("v", true)
        Web.funSetAllowFileAccessFromFileURLs("v", true)
        Web.funSetSupportMultipleWindows("v", false, true)
        Web.funSetBouncesEnabled("v", false)
        Web.funSetCalloutEnabled("v", false)
        Web.funSetDownloadEventForContextMenuEnabled("v", true)
        Web.funSetWebContentsDebuggingEnabled(true)
        Web.funSetAllowUniversalAccessFromFileURLs(true)
        Web.funSetAllowAutoPlay(true)
        Web.funSetLogLevel(android.util.Log.ASSERT)
        Web.funInit("w", 0, 0, 10, 10)
        Launch.idle()
        val view = state.webView
        val s = view.settings
        // The expected values follow the setters above in order and end with both scroll bars off.
        assertEquals(listOf(true, 150, 20, true, true, true, true, true, false, false),
            listOf(s.builtInZoomControls, s.textZoom, s.defaultFontSize, s.useWideViewPort, s.loadWithOverviewMode,
                s.allowFileAccess, s.allowFileAccessFromFileURLs, s.supportMultipleWindows(),
                view.isHorizontalScrollBarEnabled, view.isVerticalScrollBarEnabled))
        assertEquals(View.OVER_SCROLL_NEVER, view.overScrollMode)
        // With the callout off, a long press is reported as handled.
        assertTrue(shadowOf(view as View).onLongClickListener.onLongClick(view))
        val w = WebViewRegistry.instance.states["w"]!!.webView.settings
        // The globals are checked on w, which was made after they were set.
        assertTrue(w.allowUniversalAccessFromFileURLs && !w.mediaPlaybackRequiresUserGesture)
        assertEquals(android.util.Log.ASSERT, WebViewLogger.instance.logLevel)
        // Restores the statics that the global setters changed, for later tests.
        WebViewState.allowUniversalAccessFromFileUrls = false
        WebViewState.allowAutoPlay = false
        WebViewLogger.instance.logLevel = android.util.Log.VERBOSE
        // The long-press menu of a link or image offers Download, which tells the game.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://d.test/i"))
        // ContextMenuBuilder collects the items the web view adds for the image hit, and the first
        // of them is Download.
        val menu = ContextMenuBuilder(state.activity)
        view.createContextMenu(menu)
        (menu.getItem(0) as MenuItemImpl).invoke()
        // The message carries the hit URL; the download setting above is what enables it.
        assertEquals(listOf("v DownloadRequested https://d.test/i"), messages())
    }

    @Test
    fun j35AvailabilityAndPrepare() {
        assertTrue(Web.funIsWebViewSupported())
        Web.funPrepare()
    }

    @Test
    fun unknownViewIsIgnoredAndItsQueryTimesOut() {
        Web.funSetFrame("nope", 1, 1, 1, 1)
        Web.funLoad("nope", "https://a.test/")
        assertTrue(Launch.idle().isEmpty())
        // Calls naming an unknown view leave v untouched: its frame and loaded URL stay as setUp
        // left them.
        assertEquals(listOf(10, 20, 300, 400), frame())
        assertNull(shadow.lastLoadedUrl)
        val start = System.nanoTime()
        assertEquals("", Web.funGetUrl("nope"))
        // A query for an unknown view waits out its timeout, at least 5 s (5,000,000,000 ns), then
        // answers with an empty string.
        assertTrue(System.nanoTime() - start >= 5_000_000_000L)
    }
}
