package app.webview

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.Display
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.widget.LinearLayout
import com.talmevan.soli.Launch
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import unnamed.WebViewBridge

/** Spinner, toolbar, links and schemes, domain rules, keyboard avoidance (J32-J34) on view "v". */
@RunWith(RobolectricTestRunner::class)
class WebViewLinksTest {
    private lateinit var state: WebViewState
    private val client get() = shadowOf(state.webView).webViewClient

    @Before
    fun setUp() {
        Launch.app()
        WebViewRegistry.instance.states.clear()
        WebViewBridge.funInit("v", 0, 0, 300, 400)
        Launch.idle()
        state = WebViewRegistry.instance.states["v"]!!
    }

    private fun messages(): List<String> = UnityPlayer.messages.toList().also { UnityPlayer.messages.clear() }

    private fun started(): Intent? = shadowOf(state.activity).nextStartedActivity

    /** A navigation handed to the web view's client, as the WebView hands it. */
    private fun nav(url: String, mainFrame: Boolean = true) = client.shouldOverrideUrlLoading(state.webView,
        object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun j32SpinnerAndToolbar() {
        WebViewBridge.funShowSpinner("v")
        WebViewBridge.funSetSpinnerText("v", "Wait")
        Launch.idle()
        assertEquals(View.VISIBLE, state.spinner.visibility)
        assertEquals("Wait", state.spinnerText.text.toString())
        state.spinner.performClick()
        assertEquals(View.VISIBLE, state.spinner.visibility)
        WebViewBridge.funSetAllowUserDismissSpinnerByGesture("v", true)
        Launch.idle()
        state.spinner.performClick()
        assertEquals(View.GONE, state.spinner.visibility)
        WebViewBridge.funSetShowSpinnerWhileLoading("v", true)
        Launch.idle()
        client.onPageStarted(state.webView, "https://a.test/", null)
        assertEquals(View.VISIBLE, state.spinner.visibility)
        client.onPageFinished(state.webView, "https://a.test/")
        assertEquals(View.GONE, state.spinner.visibility)
        WebViewBridge.funSetShowEmbeddedToolbar("v", true)
        WebViewBridge.funSetEmbeddedToolbarOnTop("v", false)
        WebViewBridge.funSetEmbeddedToolbarTitleText("v", "T")
        WebViewBridge.funSetEmbeddedToolbarTitleTextColor("v", 0f, 0f, 1f, 1f)
        WebViewBridge.funSetEmbeddedToolbarBackgroundColor("v", 0f, 1f, 0f, 1f)
        WebViewBridge.funSetEmbeddedToolbarButtonTextColor("v", 1f, 0f, 0f, 1f)
        WebViewBridge.funSetEmbeddedToolbarDoneButtonText("v", "Close")
        WebViewBridge.funSetEmbeddedToolbarGoBackButtonText("v", "Back")
        WebViewBridge.funSetEmbeddedToolbarGoForwardButtonText("v", "Next")
        WebViewBridge.funSetEmbeddedToolbarNavigationButtonsShow("v", false)
        Launch.idle()
        assertEquals(View.VISIBLE, state.toolbar.visibility)
        assertEquals(1, (state.toolbar.parent as LinearLayout).indexOfChild(state.toolbar))
        assertEquals("T", state.toolbarTitle.text.toString())
        assertEquals(Color.BLUE, state.toolbarTitle.currentTextColor)
        assertEquals(Color.RED, state.doneButton.currentTextColor)
        assertEquals(listOf("Close", "Back", "Next"), listOf(state.doneButton, state.backButton, state.forwardButton).map { it.text.toString() })
        assertEquals(View.GONE, state.backButton.visibility)
        WebViewBridge.funShow("v", false, 0, 0f, "s")
        state.doneButton.performClick()
        assertEquals(View.GONE, state.rootView.visibility)
        assertEquals(listOf("v PageStarted https://a.test/", "v PageFinished https://a.test/",
            "v ShowTransitionFinished s", "v HideTransitionFinished "), messages())
    }

    @Test
    fun j33SchemesReachTheGameAndAppLinksStartActivities() {
        WebViewBridge.funAddUrlScheme("v", "mygame")
        Launch.idle()
        assertTrue(nav("MyGame://buy?item=A"))
        assertEquals(listOf("v MessageReceived MyGame://buy?item=A"), messages())
        assertNull(started())
        assertTrue(nav("tel:123"))
        started()!!.let { assertEquals(Intent.ACTION_DIAL to "tel:123", it.action to it.dataString) }
        assertTrue(nav("mailto:a@b.test"))
        started()!!.let { assertEquals(Intent.ACTION_SENDTO to "mailto:a@b.test", it.action to it.dataString) }
        // An intent: URL nothing resolves falls back to the market page of its package.
        assertTrue(nav("intent://x#Intent;scheme=app;package=com.other;end"))
        assertEquals("market://details?id=com.other", started()!!.dataString)
        WebViewBridge.funRemoveUrlScheme("v", "mygame")
        Launch.idle()
        assertFalse(nav("mygame://buy"))
        assertTrue(messages().isEmpty())
        assertNull(started())
    }

    @Test
    fun urlHandlerRoutingOrder() {
        // A registered scheme wins over the app links; an intent: URL naming only a component starts nothing.
        WebViewBridge.funAddUrlScheme("v", "tel")
        WebViewBridge.funSetAllowFileAccess("v", false)
        Launch.idle()
        assertTrue(nav("tel://1"))
        assertEquals(listOf("v MessageReceived tel://1"), messages())
        assertFalse(nav("intent://x#Intent;scheme=app;component=com.other/.A;end"))
        assertNull(started())
        // file: is held back while file access is off.
        assertTrue(nav("file:///sdcard/a.html"))
        WebViewBridge.funSetAllowFileAccess("v", true)
        Launch.idle()
        assertFalse(nav("file:///sdcard/a.html"))
        // The internal video-end URL leaves full screen.
        val video = View(state.activity)
        var hidden = false
        shadowOf(state.webView).webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertTrue(nav("uniwebviewinternal://other"))
        assertFalse(hidden)
        assertTrue(nav("uniwebviewinternal://__uniwebview_internal_video_end"))
        assertTrue(hidden)
        assertNull(video.parent)
        // Other schemes start an activity only if some app takes them: here none does.
        assertFalse(nav("foo:bar"))
        assertNull(started())
        // Web links stay in the view unless opening externally is on and a page has finished loading;
        // sub-frame loads always stay.
        WebViewBridge.funSetOpenLinksInExternalBrowser("v", true)
        Launch.idle()
        assertFalse(nav("https://a.test/"))
        client.onPageFinished(state.webView, "https://a.test/")
        assertFalse(nav("https://a.test/f", false))
        assertNull(started())
        assertTrue(nav("https://b.test/"))
        started()!!.let { assertEquals(Intent.ACTION_VIEW to "https://b.test/", it.action to it.dataString) }
    }

    class Ssl : SslErrorHandler() {
        var result = ""
        override fun proceed() { result = "proceed" }
        override fun cancel() { result = "cancel" }
    }

    class Permission(private val origin: String) : PermissionRequest() {
        var result = ""
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
        override fun grant(resources: Array<String>) { result = resources.joinToString() }
        override fun deny() { result = "deny" }
    }

    @Test
    fun sslAndPermissionDomainRules() {
        fun ssl(url: String) = Ssl().also {
            client.onReceivedSslError(state.webView, it, SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "", ""), url))
        }.result
        fun permission(origin: String) = Permission(origin).also {
            shadowOf(state.webView).webChromeClient.onPermissionRequest(it)
        }.result
        WebViewBridge.funAddSslExceptionDomain("v", "ok.test")
        WebViewBridge.funAddPermissionTrustDomain("v", "cam.test")
        Launch.idle()
        assertEquals(listOf("proceed", "cancel", "cancel"),
            listOf("https://ok.test/p", "https://sub.ok.test/", "https://bad.test/").map(::ssl))
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"),
            listOf("https://cam.test", "https://evil.test").map(::permission))
        WebViewBridge.funRemoveSslExceptionDomain("v", "ok.test")
        WebViewBridge.funRemovePermissionTrustDomain("v", "cam.test")
        Launch.idle()
        assertEquals("cancel", ssl("https://ok.test/p"))
        assertEquals("deny", permission("https://cam.test"))
    }

    @Test
    fun j34KeyboardAvoidanceFollowsTheSetting() {
        // The view is not in a window here, so the visible frame is the display's size.
        fun keyboard(state: WebViewState, visibleHeight: Int): Int {
            val layout = (state.webView.parent as View).viewTreeObserver
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(800)
            layout.dispatchOnGlobalLayout()
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight)
            layout.dispatchOnGlobalLayout()
            return state.params.height
        }
        val t = System.nanoTime()
        assertEquals(300, keyboard(state, 300))
        println("P kb " + (System.nanoTime() - t) / 1000000)
        WebViewBridge.funSetEnableKeyboardAvoidance(false)
        WebViewBridge.funInit("w", 0, 0, 300, 400)
        Launch.idle()
        assertEquals(400, keyboard(WebViewRegistry.instance.states["w"]!!, 300))
        WebViewState.keyboardAvoidance = true
    }
}
