/*
 * Checks how the web view's clients route what a page does: spinner and toolbar state, URLs
 * claimed by shouldOverrideUrlLoading, SSL and permission decisions, and resizing when a keyboard
 * shrinks the visible frame. Each test drives the clients the bridge installed, read from the web
 * view's shadow. It then checks the view, the started activities or the messages sent to the game.
 * The test that sets a WebViewState static restores it at its end.
 */
package app.webview

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.widget.LinearLayout
import com.talmevan.soli.Launch
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import unnamed.WebViewBridge.Companion as Web

/** Spinner, toolbar, links and schemes, domain rules, keyboard avoidance (J32-J34) on view "v". */
@RunWith(RobolectricTestRunner::class)
class WebViewLinksTest {
    private lateinit var state: WebViewState
    /**
     * Getters, so they read whatever clients the bridge installed on the current view.
     */
    private val client get() = shadowOf(state.webView).webViewClient
    private val chrome get() = shadowOf(state.webView).webChromeClient

    @Before
    fun setUp() {
        Launch.app()
        WebViewRegistry.instance.states.clear()
        Web.funInit("v", 0, 0, 300, 400)
        Launch.idle()
        state = WebViewRegistry.instance.states["v"]!!
    }

    private fun messages() = UnityPlayer.messages.toList().also { UnityPlayer.messages.clear() }

    /**
     * Takes the next started activity, so each intent is seen once; gives null when none started.
     */
    private fun started() = shadowOf(state.activity).nextStartedActivity?.run { "$action $dataString" }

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
        Web.funShowSpinner("v")
        Web.funSetSpinnerText("v", "Wait")
        assertEquals(View.VISIBLE, state.spinner.visibility)
        assertEquals("Wait", state.spinnerText.text.toString())
        state.spinner.performClick()
        // A tap does not dismiss the spinner until dismissal by gesture is allowed.
        assertEquals(View.VISIBLE, state.spinner.visibility)
        Web.funSetAllowUserDismissSpinnerByGesture("v", true)
        state.spinner.performClick()
        assertEquals(View.GONE, state.spinner.visibility)
        Web.funSetShowSpinnerWhileLoading("v", true)
        client.onPageStarted(state.webView, "https://a.test/", null)
        // With show-while-loading on, page start shows the spinner and page finish hides it.
        assertEquals(View.VISIBLE, state.spinner.visibility)
        client.onPageFinished(state.webView, "https://a.test/")
        assertEquals(View.GONE, state.spinner.visibility)
        Web.funSetShowEmbeddedToolbar("v", true)
        Web.funSetEmbeddedToolbarOnTop("v", false)
        Web.funSetEmbeddedToolbarTitleText("v", "T")
        Web.funSetEmbeddedToolbarButtonTextColor("v", 1f, 0f, 0f, 1f)
        Web.funSetEmbeddedToolbarDoneButtonText("v", "Close")
        Web.funSetEmbeddedToolbarGoBackButtonText("v", "Back")
        Web.funSetEmbeddedToolbarNavigationButtonsShow("v", false)
        Launch.idle()
        assertEquals(View.VISIBLE, state.toolbar.visibility)
        // With the toolbar not on top, it sits at index 1 of its LinearLayout, after the other
        // child.
        assertEquals(1, (state.toolbar.parent as LinearLayout).indexOfChild(state.toolbar))
        assertEquals("T Close Back", listOf(state.toolbarTitle, state.doneButton, state.backButton).joinToString(" ") { it.text })
        // Colour floats of 1,0,0,1 give Color.RED.
        assertEquals(Color.RED, state.doneButton.currentTextColor)
        // Turning the navigation buttons off hides the back button.
        assertEquals(View.GONE, state.backButton.visibility)
        Web.funShow("v", false, 0, 0f, "s")
        state.doneButton.performClick()
        // Done hides the whole view, as a hide call does.
        assertEquals(View.GONE, state.rootView.visibility)
        // The hide from Done carries an empty identifier, hence the trailing space.
        assertEquals(listOf("v PageStarted https://a.test/", "v PageFinished https://a.test/",
            "v ShowTransitionFinished s", "v HideTransitionFinished "), messages())
    }

    @Test
    fun j33SchemesReachTheGameAndAppLinksStartActivities() {
        // Schemes match whatever their case.
        Web.funAddUrlScheme("v", "MyGame")
        Launch.idle()
        assertTrue(nav("MyGame://buy?item=A"))
        // A taken URL goes to the game whole and starts no activity.
        assertEquals(listOf("v MessageReceived MyGame://buy?item=A"), messages())
        assertNull(started())
        assertTrue(nav("tel:123"))
        // tel and mailto open the dialler and mail apps through ACTION_DIAL and ACTION_SENDTO.
        assertEquals("${Intent.ACTION_DIAL} tel:123", started())
        assertTrue(nav("mailto:a@b.test"))
        assertEquals("${Intent.ACTION_SENDTO} mailto:a@b.test", started())
        // An intent: URL nothing resolves falls back to the market page of its package.
        assertTrue(nav("intent://x#Intent;scheme=app;package=com.other;end"))
        assertEquals("${Intent.ACTION_VIEW} market://details?id=com.other", started())
        Web.funRemoveUrlScheme("v", "MyGame")
        // Once the scheme is removed, the URL is left to the web view, with no message and no
        // activity.
        assertFalse(nav("mygame://buy"))
        assertEquals(listOf<String>(), messages())
        assertNull(started())
    }

    @Test
    fun urlHandlerRoutingOrder() {
        // A registered scheme comes before app links; an intent: URL naming only a component starts nothing.
        Web.funAddUrlScheme("v", "tel")
        assertTrue(nav("tel://1"))
        // With tel registered as a scheme, the URL goes to the game and not to the dialler.
        assertEquals(listOf("v MessageReceived tel://1"), messages())
        assertFalse(nav("intent://x#Intent;scheme=app;component=com.other/.A;end"))
        // file: is held back while file access is off.
        Web.funSetAllowFileAccess("v", false)
        assertTrue(nav("file:///sdcard/a.html"))
        Web.funSetAllowFileAccess("v", true)
        assertFalse(nav("file:///sdcard/a.html"))
        // The internal video-end URL leaves full screen; other internal URLs are only swallowed.
        val video = View(state.activity)
        var hidden = false
        // The chrome client shows the video full screen, and the callback marks when it is
        // dismissed.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertTrue(nav("uniwebviewinternal://other") && !hidden)
        assertTrue(nav("uniwebviewinternal://__uniwebview_internal_video_end") && hidden)
        // Leaving full screen also detaches the video view.
        assertNull(video.parent)
        // Other schemes start an activity only if some app takes them: here none does.
        assertFalse(nav("foo:bar"))
        // Links leave for the browser only when allowed, after a page has finished, from the main frame.
        Web.funSetOpenLinksInExternalBrowser("v", true)
        // Before any page has finished, links stay in the web view.
        assertFalse(nav("https://a.test/"))
        client.onPageFinished(state.webView, "https://a.test/")
        // A sub-frame link stays too, even after a page has finished.
        assertFalse(nav("https://a.test/f", false))
        assertNull(started())
        assertTrue(nav("https://b.test/"))
        assertEquals("${Intent.ACTION_VIEW} https://b.test/", started())
    }

    @Test
    fun sslAndPermissionDomainRules() {
        var result = ""
        // Both helpers return the shared result once the client has answered.
        fun ssl(url: String) = client.onReceivedSslError(state.webView, object : SslErrorHandler() {
            override fun proceed() { result = "proceed" }
            override fun cancel() { result = "cancel" }
        }, SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "", ""), url)).let { result }
        fun permission(origin: String) = chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { result = resources.joinToString() }
            override fun deny() { result = "deny" }
        }).let { result }
        Web.funAddSslExceptionDomain("v", "ok.test")
        Web.funAddPermissionTrustDomain("v", "cam.test")
        assertEquals(listOf("proceed", "cancel", "cancel"),
            listOf("https://ok.test/p", "https://sub.ok.test/", "https://bad.test/").map(::ssl))
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"),
            listOf("https://cam.test", "https://evil.test").map(::permission))
        Web.funRemoveSslExceptionDomain("v", "ok.test")
        Web.funRemovePermissionTrustDomain("v", "cam.test")
        // Removal undoes both rules.
        assertEquals("cancel deny", ssl("https://ok.test/p") + " " + permission("https://cam.test"))
    }

    @Test
    fun j34KeyboardAvoidanceFollowsTheSetting() {
        // Not in a window here, the visible frame is the display's size: a keyboard takes 200 of 800.
        val display = ShadowDisplay.getDefaultDisplay()
        // Kept so the display can be restored afterwards.
        val height = display.height
        val states = WebViewRegistry.instance.states
        // Sets the display height, then makes every view's parent rerun its global-layout
        // listeners so the bridge recomputes the heights.
        fun visible(h: Int) {
            shadowOf(display).setHeight(h)
            for (s in states.values) (s.webView.parent as View).viewTreeObserver.dispatchOnGlobalLayout()
        }
        fun heights() = listOf("v", "t", "b", "w").map { states[it]!!.params.height }
        Web.funInit("t", 0, 0, 300, 700)
        Web.funInit("b", 0, 300, 300, 400)
        // Turned off before w is made, so only w ignores the keyboard.
        Web.funSetEnableKeyboardAvoidance(false)
        Web.funInit("w", 0, 0, 300, 700)
        Launch.idle()
        visible(800)
        // v spans 0 to 400, fits within 600 and keeps 400. t spans 0 to 700 and is cut to 600. w
        // keeps 700.
        visible(600)
        // Only what the keyboard covers goes: the bottom of "b" (300 + 400) lies 100 below the visible 600.
        assertEquals(listOf(400, 600, 300, 700), heights())
        // A move keeps the view's own size, which comes back when the keyboard closes.
        Web.funSetPosition("t", 10, 0)
        Launch.idle()
        visible(800)
        shadowOf(display).setHeight(height)
        // t keeps its own 700 after the move, and b gets its 400 back once the keyboard closes.
        assertEquals(listOf(400, 700, 400, 700), heights())
        // Restores the static for later tests.
        WebViewState.keyboardAvoidance = true
    }
}
