package app.webview

import android.os.SystemClock
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.talmevan.soli.Launch
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.WebViewBridge
import java.io.File

/** The game's web view calls (J27-J31, J35) on view "v" of the launched app. */
@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private lateinit var state: WebViewState
    private val shadow get() = shadowOf(state.webView)

    @Before
    fun setUp() {
        // The resume stops early (Launch.app); attaching the window lets view animations run.
        Launch.app().visible()
        WebViewRegistry.instance.states.clear()
        WebViewBridge.funInit("v", 10, 20, 300, 400)
        Launch.idle()
        state = WebViewRegistry.instance.states["v"]!!
    }

    private fun messages(): List<String> = UnityPlayer.messages.toList().also { UnityPlayer.messages.clear() }

    private fun frame() = state.params.let { listOf(it.leftMargin, it.topMargin, it.width, it.height) }

    @Test
    fun j27ShowHideAnimateLayoutDestroy() {
        val content = UnityPlayer.currentActivity.findViewById<FrameLayout>(android.R.id.content)!!
        assertSame(content, state.rootView.parent)
        assertEquals(listOf(10, 20, 300, 400), frame())
        assertEquals(View.GONE, state.rootView.visibility)
        assertTrue(WebViewBridge.funShow("v", false, 0, 0f, "s1"))
        assertEquals(View.VISIBLE, state.rootView.visibility)
        val start = SystemClock.uptimeMillis()
        WebViewBridge.funHideAsync("v", true, 300, 0.5f, "h1")
        assertEquals(View.VISIBLE, state.rootView.visibility)
        Launch.idle() // runs the animation frames, moving the clock on
        assertEquals(View.GONE, state.rootView.visibility)
        assertTrue(SystemClock.uptimeMillis() - start >= 800)
        WebViewBridge.funShowAsync("v", false, 0, 0f, "s2")
        assertTrue(WebViewBridge.funAnimateTo("v", 50, 60, 200, 100, 0.2f, 0f, "a1"))
        Launch.idle()
        assertEquals(listOf(50, 60, 200, 100), frame())
        assertTrue(WebViewBridge.funHide("v", false, 0, 0f, "h2"))
        assertEquals(listOf("v ShowTransitionFinished s1", "v HideTransitionFinished h1", "v ShowTransitionFinished s2",
            "v AnimateToFinished a1", "v HideTransitionFinished h2"), messages())
        WebViewBridge.funSetPosition("v", 5, 6)
        WebViewBridge.funSetSize("v", 70, 80)
        Launch.idle()
        assertEquals(listOf(5, 6, 70, 80), frame())
        WebViewBridge.funSetFrame("v", 1, 2, 3, 4)
        WebViewBridge.funSetWebViewAlpha("v", 0.5f)
        WebViewBridge.funSetBackgroundColor("v", 1f, 0f, 0f, 1f)
        WebViewBridge.funSetTransparencyClickingThroughEnabled("v", true)
        WebViewBridge.funSetUserInteractionEnabled("v", false)
        Launch.idle()
        assertEquals(listOf(1, 2, 3, 4), frame())
        assertEquals(0.5f, WebViewBridge.funGetWebViewAlpha("v"), 0f)
        assertEquals(0xFFFF0000.toInt(), shadow.backgroundColor)
        assertTrue(state.flag)
        assertFalse(state.userInteractionEnabled)
        assertEquals(content.width.toFloat(), WebViewBridge.funScreenWidth(), 0f)
        assertEquals(content.height.toFloat(), WebViewBridge.funScreenHeight(), 0f)
        WebViewBridge.funDestroy("v")
        Launch.idle()
        assertNull(state.rootView.parent)
        assertTrue(shadow.wasDestroyCalled())
        assertFalse(WebViewRegistry.instance.states.containsKey("v"))
    }

    @Test
    fun j28LoadAndNavigate() {
        WebViewBridge.funSetHeaderField("v", "X-A", "1")
        WebViewBridge.funSetHeaderField("v", "X-B", "2")
        WebViewBridge.funSetHeaderField("v", "X-B", null)
        WebViewBridge.funLoad("v", "https://a.test/p")
        Launch.idle()
        assertEquals("https://a.test/p", shadow.lastLoadedUrl)
        assertEquals(mapOf("X-A" to "1"), shadow.lastAdditionalHttpHeaders)
        assertEquals("https://a.test/p", WebViewBridge.funGetUrl("v"))
        WebViewBridge.funLoadHTMLString("v", "<p>hi</p>", "https://b.test/")
        WebViewBridge.funReload("v")
        WebViewBridge.funStop("v")
        Launch.idle()
        assertEquals("<p>hi</p>", shadow.lastLoadDataWithBaseURL.data)
        assertEquals("https://b.test/", shadow.lastLoadDataWithBaseURL.baseUrl)
        assertEquals(1, shadow.reloadInvocations)
        shadow.pushEntryToHistory("https://a.test/1")
        shadow.pushEntryToHistory("https://a.test/2")
        assertTrue(WebViewBridge.funCanGoBack("v"))
        assertFalse(WebViewBridge.funCanGoForward("v"))
        WebViewBridge.funGoBack("v")
        Launch.idle()
        assertEquals("https://a.test/1", WebViewBridge.funGetUrl("v"))
        assertTrue(WebViewBridge.funCanGoForward("v"))
        WebViewBridge.funGoForward("v")
        WebViewBridge.funSetUserAgent("v", "UA/1")
        Launch.idle()
        assertEquals("https://a.test/2", WebViewBridge.funGetUrl("v"))
        assertEquals("UA/1", WebViewBridge.funGetUserAgent("v"))
        val file = File.createTempFile("snap", ".png").apply { delete() }
        WebViewBridge.funCaptureSnapshot("v", file.path)
        WebViewBridge.funPrint("v")
        Launch.idle()
        assertTrue(file.length() > 0)
        assertEquals(listOf("v CaptureSnapshotFinished ${file.path}"), messages())
    }

    @Test
    fun j29JavaScriptResultsReachTheGame() {
        WebViewBridge.funEvaluateJavaScript("v", "1+1", "e1")
        Launch.idle()
        assertEquals("1+1", shadow.lastEvaluatedJavascript)
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("2")
        WebViewBridge.funAddJavaScript("v", "var a=1", "j1")
        Launch.idle()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals(listOf("v EvalJavaScriptFinished {\"identifier\":\"e1\",\"data\":\"2\"}",
            "v AddJavaScriptFinished {\"identifier\":\"j1\"}"), messages())
        // Global settings apply to views made afterwards.
        WebViewBridge.funSetJavaScriptEnabled(false)
        WebViewBridge.funSetAllowJavaScriptOpenWindow(true)
        WebViewBridge.funInit("w", 0, 0, 10, 10)
        Launch.idle()
        val w = WebViewRegistry.instance.states["w"]!!.webView.settings
        assertFalse(w.javaScriptEnabled)
        assertTrue(w.javaScriptCanOpenWindowsAutomatically)
        assertTrue(state.webView.settings.javaScriptEnabled)
        WebViewState.javaScriptEnabled = true
        WebViewState.allowJavaScriptOpenWindow = false
    }

    @Test
    fun j30CookiesCacheAndHttpAuth() {
        val url = "https://c.test/"
        WebViewBridge.funSetCookie(url, "a=1")
        WebViewBridge.funSetCookie(url, "b=x=y")
        WebViewBridge.funSetCookie(url, "c=")
        assertEquals("1", WebViewBridge.funGetCookie(url, "a"))
        assertEquals("x", WebViewBridge.funGetCookie(url, "b"))
        assertEquals("", WebViewBridge.funGetCookie(url, "c"))
        assertEquals("", WebViewBridge.funGetCookie(url, "zz"))
        assertEquals("", WebViewBridge.funGetCookie("https://other.test/", "a"))
        WebViewBridge.funRemoveCookie(url, "a")
        assertEquals("", WebViewBridge.funGetCookie(url, "a"))
        assertEquals("x", WebViewBridge.funGetCookie(url, "b"))
        WebViewBridge.funRemoveCookies(url)
        assertEquals("", WebViewBridge.funGetCookie(url, "b"))
        WebViewBridge.funClearCookies()
        assertNull(CookieManager.getInstance().getCookie(url))
        WebViewBridge.funCleanCache("v")
        Launch.idle()
        assertTrue(shadow.didClearCacheIncludeDiskFiles())
        // An HTTP-auth request with no saved password asks in a dialog; with the pop-up off it is cancelled.
        // (Robolectric's WebViewDatabase keeps no password, so the saved-password branch is not reached.)
        val auth = Auth()
        shadow.webViewClient.onReceivedHttpAuthRequest(state.webView, auth, "h.test", "r")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val fields = shadowOf(dialog).view as ViewGroup
        (fields.getChildAt(0) as EditText).setText("u")
        (fields.getChildAt(1) as EditText).setText("p")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launch.idle()
        assertEquals("u:p", auth.result)
        WebViewBridge.funClearHttpAuthUsernamePassword("h.test", "r")
        WebViewBridge.funSetAllowHTTPAuthPopUpWindow("v", false)
        Launch.idle()
        shadow.webViewClient.onReceivedHttpAuthRequest(state.webView, auth, "h.test", "r")
        assertEquals("cancel", auth.result)
    }

    class Auth : HttpAuthHandler() {
        var result = ""
        override fun proceed(username: String, password: String) { result = "$username:$password" }
        override fun cancel() { result = "cancel" }
    }

    @Test
    fun j31SettingsReadBack() {
        WebViewBridge.funSetZoomEnabled("v", true)
        WebViewBridge.funSetTextZoom("v", 150)
        WebViewBridge.funSetDefaultFontSize("v", 20)
        WebViewBridge.funSetHorizontalScrollBarEnabled("v", false)
        WebViewBridge.funSetVerticalScrollBarEnabled("v", false)
        WebViewBridge.funSetUseWideViewPort("v", true)
        WebViewBridge.funSetLoadWithOverviewMode("v", true)
        WebViewBridge.funSetAllowFileAccess("v", true)
        WebViewBridge.funSetAllowFileAccessFromFileURLs("v", true)
        WebViewBridge.funSetSupportMultipleWindows("v", false, true)
        WebViewBridge.funSetBouncesEnabled("v", false)
        WebViewBridge.funSetCalloutEnabled("v", false)
        WebViewBridge.funSetWebContentsDebuggingEnabled(true)
        WebViewBridge.funSetAllowUniversalAccessFromFileURLs(true)
        WebViewBridge.funSetAllowAutoPlay(true)
        WebViewBridge.funSetLogLevel(android.util.Log.ASSERT)
        WebViewBridge.funInit("w", 0, 0, 10, 10)
        Launch.idle()
        val s = state.webView.settings
        assertEquals(listOf(true, 150, 20, true, true, true, true, true),
            listOf(s.builtInZoomControls, s.textZoom, s.defaultFontSize, s.useWideViewPort, s.loadWithOverviewMode,
                s.allowFileAccess, s.allowFileAccessFromFileURLs, s.supportMultipleWindows()))
        assertFalse(state.webView.isHorizontalScrollBarEnabled || state.webView.isVerticalScrollBarEnabled)
        assertEquals(View.OVER_SCROLL_NEVER, state.webView.overScrollMode)
        assertTrue(shadowOf(state.webView as View).onLongClickListener.onLongClick(state.webView))
        val w = WebViewRegistry.instance.states["w"]!!.webView.settings
        assertTrue(w.allowUniversalAccessFromFileURLs)
        assertFalse(w.mediaPlaybackRequiresUserGesture)
        assertEquals(android.util.Log.ASSERT, SdkInitializer.instance.logLevel)
        WebViewState.allowUniversalAccessFromFileUrls = false
        WebViewState.allowAutoPlay = false
        SdkInitializer.instance.logLevel = android.util.Log.VERBOSE
    }

    @Test
    fun j31DownloadEventFromContextMenu() {
        WebViewBridge.funSetDownloadEventForContextMenuEnabled("v", true)
        Launch.idle()
        shadow.setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
            android.webkit.WebView.HitTestResult.IMAGE_TYPE, "https://d.test/i.png"))
        val menu = com.android.internal.view.menu.ContextMenuBuilder(state.activity)
        state.webView.createContextMenu(menu)
        (menu.getItem(0) as com.android.internal.view.menu.MenuItemImpl).invoke()
        assertEquals(listOf("v DownloadRequested https://d.test/i.png"), messages())
    }

    @Test
    fun j35AvailabilityAndPrepare() {
        assertTrue(WebViewBridge.funIsWebViewSupported())
        WebViewBridge.funPrepare()
    }

    @Test
    fun unknownViewIsIgnoredAndItsQueryTimesOut() {
        WebViewBridge.funSetFrame("nope", 1, 1, 1, 1)
        WebViewBridge.funLoad("nope", "https://a.test/")
        assertTrue(Launch.idle().isEmpty())
        assertEquals(listOf(10, 20, 300, 400), frame())
        assertNull(shadow.lastLoadedUrl)
        val start = System.nanoTime()
        assertEquals("", WebViewBridge.funGetUrl("nope"))
        assertTrue(System.nanoTime() - start >= 5_000_000_000L)
    }
}
