/*
 * Runs the remote-config fetch against a local JDK HttpServer that records each request's method,
 * X-Test header and body, and replies with the code and text held in answerCode and answer. setUp
 * points the config's upload URL at that server and registers an AnalyticsCore listener that puts
 * failures into a blocking queue, so a test can wait for an asynchronous fetch to report. Fetches
 * run on UploadManager's worker, and awaitNoFetch polls its private running flag so that a fetch
 * from one test does not overlap the next. The tests cover the upload start, the POST handler on
 * good, error and unreachable answers, and the two triggers that start a fetch: an expired session
 * and the network coming back.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.sun.net.httpserver.HttpServer
import com.talmevan.soli.Launch
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Headers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** J21: the config request chain, the answer applied, and what starts a fetch. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigFetchTest {
    private lateinit var server: HttpServer
    private lateinit var context: Context
    /**
     * Written on the server's handler thread and read on the test thread, hence a concurrent list.
     */
    private val received = CopyOnWriteArrayList<String>()
    /**
     * Read by the server handler at each request, so a test changes the reply by assigning these
     * before its next request.
     */
    private var answerCode = 200
    private var answer = ""
    /**
     * The listener adds "code: message" here; tests poll it with a timeout instead of sleeping.
     */
    private val failures = LinkedBlockingQueue<String>()
    private val url get() = "http://127.0.0.1:${server.address.port}/config"

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which url reads back from the server's address;
        // a backlog of 0 takes the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            received.add(ex.requestMethod + " " + ex.requestHeaders.getFirst("X-Test") + " " +
                ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val bytes = answer.toByteArray()
            ex.sendResponseHeaders(answerCode, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        context = Launch.app().get().applicationContext
        JsonConfigLoader.getConfig(context).put(UploadManager.URL_KEY, url)
        AnalyticsCore.addListener(object : ResultCallback {
            override fun onSuccess() {}
            override fun onFailed(errorCode: String, message: String) {
                failures.add("$errorCode: $message")
            }
        }, false)
        // A fetch started by the launch may still be running; waiting for it keeps its report out
        // of this test's failures.
        awaitNoFetch()
    }

    @After
    fun tearDown() {
        server.stop(0)
        awaitNoFetch()
    }

    /** Waits until the fetch on UploadManager's worker has ended. */
    private fun awaitNoFetch() {
        val field = UploadManager::class.java.getDeclaredField("running").apply { isAccessible = true }
        val running = field.get(null) as AtomicBoolean
        // Polls every 10 ms for at most 20 seconds, then fails if the flag is still set.
        val end = System.currentTimeMillis() + 20_000
        while (running.get() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertFalse("fetch still running", running.get())
    }

    private fun post(body: String): PendingRequest =
        PendingRequest(url, "client", 1).apply {
            setHeaders(Headers.of("X-Test", "t1"))
            setBody(body)
        }

    @Test
    fun fetchStopsAtSignedHeadersAndReportsFailure() {
        failures.clear()
        val count = SessionTracker.eventCount
        UploadManager.startUpload(context)
        // startUpload counts one session event at once, before the worker's attempt fails.
        assertEquals(count + 1, SessionTracker.eventCount)
        // The signed headers' names are hidden (""): okhttp3.Headers.of refuses them in SignedInterceptor.
        assertEquals("java.lang.IllegalArgumentException: name is empty", failures.poll(20, TimeUnit.SECONDS))
        assertTrue(received.isEmpty())
    }

    @Test
    fun postAppliesValidAnswer() {
        answer = """{"": "", "params": {"level": "7", "sound": "1"}, "category": "user-1", "items": [{"a": 1}]}"""
        val data = PostRequestHandler().handle(post("payload"))!!
        // One POST carrying header t1 and body payload shows the request went out as built.
        assertEquals(listOf("POST t1 payload"), received)
        assertEquals("user-1", SessionTracker.getUserId(context))
        assertTrue(SessionTracker.configApplied)
        // The answer is kept: it is what the next start loads.
        assertEquals("7", AdConfigParser.loadConfig(context)!!.getParams()["level"])
        // Many parts keep preferences in one file under one key, both hidden (""); at start a String or Boolean is
        // left there, so RemoteConfig's reading of the level as an Int fails after the config has been set.
        assertFalse(context.getSharedPreferences("", 0).all[""] is Int)
        assertThrows(ClassCastException::class.java) { RemoteConfig.initialize(context, data) }
        assertEquals(7, AnalyticsCore.getInt("level"))
        assertTrue(AnalyticsCore.getBoolean("sound"))
        assertEquals("7", RemoteConfig.lookup("level"))

        // A second answer while a user id is stored: the answer's user id is read under the status key (""),
        // so it is "" and never equals the stored one; the new answer replaces the stored config.
        answer = """{"": "", "params": {"level": "8"}, "category": "user-1"}"""
        val second = PostRequestHandler().handle(post("again"))!!
        assertThrows(ClassCastException::class.java) { RemoteConfig.initialize(context, second) }
        // getInt now gives 8, and the stored config holds "8" as well.
        assertEquals(8, RemoteConfig.getInt("level", 0))
        assertEquals("8", AdConfigParser.loadConfig(context)!!.getParams()["level"])

        // An answer with a log level fails the same way while storing the level, and is dropped.
        answer = """{"": "", "params": {"level": "9"}, "label": "3"}"""
        assertNull(PostRequestHandler().handle(post("level")))
    }

    @Test
    fun errorAndUnreadableAnswersGiveNothing() {
        answer = """{"": "denied", "params": {"level": "9"}}"""
        // Both the refused answer and the HTTP 500 page give null, yet both requests reached the
        // server, as the count of 2 shows.
        assertNull(PostRequestHandler().handle(post("a")))
        answerCode = 500
        answer = "<html>busy</html>"
        assertNull(PostRequestHandler().handle(post("b")))
        assertEquals(2, received.size)

        // The socket is bound to a free port and closed at once, which leaves a local port where
        // nothing listens, so the connection fails with an IOException.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val request = PendingRequest("http://127.0.0.1:$closedPort/", "client", 1).apply {
            setHeaders(Headers.of())
            setBody("c")
        }
        try {
            PostRequestHandler().handle(request)
            throw AssertionError("no exception")
        } catch (e: IOException) {
            // The IOException leaves handle, and the request is left flagged with retryNeeded.
            assertTrue(request.retryNeeded)
        }
    }

    @Test
    fun sessionExpiryStartsFetch() {
        // In a fresh session getInt starts no fetch, so the event count stays as it was.
        SessionTracker.startSession()
        val count = SessionTracker.eventCount
        RemoteConfig.getInt("level", 0)
        assertEquals(count, SessionTracker.eventCount)

        // Moves the session start back 2 h and 1 s (7,201,000 ms), so the next getInt finds an old
        // session.
        SessionTracker::class.java.getDeclaredField("sessionStartTime").apply { isAccessible = true }
            .setLong(null, System.currentTimeMillis() - 2 * 3600_000 - 1000)
        failures.clear()
        // getInt checks the session again (lookup): hold the fetch until then, else a fetch already ended starts another
        val gate = CountDownLatch(1)
        (UploadManager::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as Executor)
            .execute { gate.await() }
        // Exactly one fetch is counted here; countDown then lets it run and report its failure.
        RemoteConfig.getInt("level", 0)
        assertEquals(count + 1, SessionTracker.eventCount)
        gate.countDown()
        assertNotNull(failures.poll(20, TimeUnit.SECONDS))
    }

    @Test
    fun networkComingBackStartsFetch() {
        // NetworkMonitor registers its receiver once per process: register it (and one listener) with this app.
        NetworkMonitor::class.java.getDeclaredField("registered").apply { isAccessible = true }
            .setBoolean(NetworkMonitor.instance, false)
        (NetworkMonitor::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(NetworkMonitor.instance) as MutableList<*>).clear()
        // With registered cleared, init registers the receiver against this test's context.
        SessionTracker.init(context)
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        val online = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED))
        // The monitor's own action reaches its receiver, which reads the shadowed network now
        // reported as disconnected.
        context.sendBroadcast(Intent(NetworkMonitor.RECEIVER_ACTION))
        Launch.idle()
        assertFalse(NetworkMonitor.instance.connected)

        // Clearing configApplied allows the reconnect to fetch, so the count must rise by one.
        SessionTracker.configApplied = false
        val count = SessionTracker.eventCount
        failures.clear()
        connectivity.setActiveNetworkInfo(online)
        context.sendBroadcast(Intent(NetworkMonitor.RECEIVER_ACTION))
        Launch.idle()
        assertTrue(NetworkMonitor.instance.connected)
        assertEquals(count + 1, SessionTracker.eventCount)
        assertNotNull(failures.poll(20, TimeUnit.SECONDS))
        awaitNoFetch()

        // Once a config has been applied (configApplied), coming back online fetches nothing.
        SessionTracker.configApplied = true
        // connected is set false by hand so that the next broadcast is again a return to online,
        // yet the count stays at count + 1.
        NetworkMonitor.instance.connected = false
        context.sendBroadcast(Intent(NetworkMonitor.RECEIVER_ACTION))
        Launch.idle()
        assertEquals(count + 1, SessionTracker.eventCount)
    }
}
