/*
 * A coroutine dispatcher that hands every block to one TaskScheduler, built once from the
 * constructor's pool sizes, keep-alive time and name.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

open class ThreadPoolDispatcher(private val corePoolSize: Int, private val maxPoolSize: Int,
                                private val idleWorkerKeepAliveNs: Long, private val schedulerName: String) : CoroutineDispatcher() {

    private var executor: TaskScheduler = createExecutor()

    private fun createExecutor(): TaskScheduler {
        return  TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)
    }

    public override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.dispatch(block)
    }

    /**
     * Passes a Countable and a tail-dispatch flag straight to the scheduler, while plain dispatch
     * passes only the block.
     */
    fun dispatchWithCallback(block: Runnable, callback: Countable, tailDispatch: Boolean) {
        executor.dispatch(block, callback, tailDispatch)
    }
}
