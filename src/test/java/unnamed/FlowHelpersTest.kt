/*
 * Exercises the flow and coroutine helpers from inside runBlocking, recording what each collector
 * or continuation receives in plain lists and comparing them in order. Collectors are launched
 * with CoroutineStart.UNDISPATCHED so they are already subscribed before the test changes
 * anything. Each change is followed by yield() so the single-threaded runBlocking loop lets the
 * collector run. The last test leaves runBlocking's thread and checks, by thread name, that a
 * ThreadPoolDispatcher runs both coroutine bodies and scheduled tasks on its own workers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.app.Application
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J36: the flow and coroutine helpers. Run in Robolectric: on the plain JVM kotlinx probes android.os.Build,
 * whose failed init would break the Robolectric tests after it in the same fork.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowHelpersTest {

    /**
     * Returns a collector that appends every emitted value to list, whatever the flow's element
     * type.
     */
    private fun <T> into(list: MutableList<Any?>) = object : FlowCollector<T> {
        override suspend fun emit(value: T) {
            list += value
        }
    }

    @Test
    fun stateFlowDeliversNewValuesToItsCollector() = runBlocking {
        val state = createStateFlow<String?>("a")
        val seen = mutableListOf<Any?>()
        val collector = object : SubscribingCollector<String?> {
            override suspend fun onSubscribed() {
                seen += "subscribed"
            }

            override suspend fun emit(value: String?) {
                seen += value
            }
        }
        // UNDISPATCHED runs collect at once up to its first suspension, so "subscribed" and the
        // initial "a" are recorded before the value changes below.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { state.collect(collector) }
        state.value = "b"; yield()
        state.value = "b"; yield()        // an equal value is not delivered again
        state.value = null; yield()       // null is held as NULL and delivered as null
        state.value = "c"; state.emit("d"); yield() // updates between two resumes are conflated
        // Cancelled so that runBlocking, which waits for its children, does not wait on this
        // collector.
        job.cancel()
        assertEquals(listOf("subscribed", "a", "b", null, "d"), seen)
        assertEquals("d", state.value)
    }

    @Test
    fun builtFlowThroughDropWhileAndCollectTo() = runBlocking {
        val seen = mutableListOf<Any?>()
        val flow = build<Int> { for (i in listOf(1, 2, 5, 1, 6)) emit(i) }
        // Tracing 1, 2, 5, 1, 6: 1 and 2 are below 3 and dropped, 5 ends the dropping, and the
        // later 1 passes although it is below 3.
        collectTo(into(seen), flow.dropWhile { it < 3 })
        // as its comment says: values are skipped while the predicate holds, then all pass
        assertEquals(listOf<Any?>(5, 1, 6), seen)

        // a failed collector's error is rethrown before the flow is collected
        val failed = ThrowingCollector().apply { error = IOException("failed before") }
        try {
            collectTo(failed, build<Any?> { seen += "collected" })
            fail()
        } catch (e: IOException) {
            assertEquals("failed before", e.message)
        }
        assertEquals(3, seen.size)

        // the built flow's collector refuses an emit from another context
        try {
            // withContext moves the emit onto a Dispatchers.Default thread, a different context
            // from the one collect runs in, so the collector throws instead of adding 1.
            build<Int> { withContext(Dispatchers.Default) { emit(1) } }.collect(into(seen))
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message, e.message!!.contains("Flow invariant is violated"))
        }
    }

    @Test
    fun scopedFlowRunsItsBlockThenTheNestedOne() = runBlocking {
        val seen = mutableListOf<Int>()
        // inner is handed to the outer flow as its collector; the resulting 1, 2, 3 shows that the
        // outer block's emits reach seen before the inner block's own 3.
        val inner = ScopedFlow<Int>({ it.emit(3) }, kotlinx.coroutines.flow.FlowCollector { seen += it })
        ScopedFlow<Int>({ it.emit(1); it.emit(2) }, inner).collect()
        assertEquals(listOf(1, 2, 3), seen)
    }

    /**
     * Ties a ScopeCoroutine to the caller's continuation, so the block's result or failure resumes
     * the caller. It then passes the coroutine to startUndispatchedOrReturn, whose return value
     * suspendCoroutineUninterceptedOrReturn either hands straight back or treats as the suspension
     * marker.
     */
    private suspend fun <R> scoped(block: suspend CoroutineScope.() -> R): R =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val scope = ScopeCoroutine(uCont.context, uCont)
            startUndispatchedOrReturn(scope, scope, block)
        }

    @Test
    fun coroutineStarters() = runBlocking {
        var got: Result<Int>? = null
        // 41 becomes the block's receiver, so the completion gets Result.success(42); it has run
        // before startCoroutineCancellable returns, since the next line reads got without
        // suspending.
        startCoroutineCancellable<Int, Int>({ this + 1 }, 41, Continuation(EmptyCoroutineContext) { got = it })
        assertEquals(42, got!!.getOrThrow())

        // undispatched start: a block that throws at once fails its completion
        val boom = IllegalStateException()
        val throwing: suspend Int.() -> Int = { throw boom }
        // The throw comes before any suspension and still reaches the completion as a failure, not
        // as an exception out of this call.
        throwing.startCoroutineUndispatched(1, Continuation(EmptyCoroutineContext) { got = it })
        assertSame(boom, got!!.exceptionOrNull())

        // a scope returns at once, after a suspension, or rethrows the block's failure
        assertEquals(1, scoped { 1 })
        assertEquals(2, scoped { yield(); 2 })
        var childDone = false
        assertEquals(3, scoped { launch { yield(); childDone = true }; 3 })
        assertTrue(childDone) // the scope waited for its child
        try {
            scoped<Int> { throw IOException("in scope") }
            fail()
        } catch (e: IOException) {
            assertEquals("in scope", e.message)
        }
    }

    @Test
    fun threadPoolDispatcherRunsOnItsWorkers() {
        val dispatcher = ThreadPoolDispatcher(1, 2, TimeUnit.SECONDS.toNanos(1), "helper-pool")
        val name = runBlocking { withContext(dispatcher) { Thread.currentThread().name } }
        assertTrue(name, name.startsWith("helper-pool"))

        // a scheduled task runs its block on a worker, then resets its countable
        val done = CountDownLatch(1)
        var ranOn = ""
        // reset counts the latch down, so the latch opening shows that the task ran and its
        // countable was then reset.
        val countable = object : Countable {
            override fun getCount() = 1
            override fun reset() = done.countDown()
        }
        dispatcher.dispatchWithCallback({ ranOn = Thread.currentThread().name }, countable, false)
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertTrue(ranOn, ranOn.startsWith("helper-pool"))
    }
}
