/*
 * Wraps one CoroutineScheduler worker pool per instance and forwards blocks to it. The second
 * dispatch stamps each block with the current nano time and its Countable before handing it on.
 */
package unnamed

import kotlinx.coroutines.scheduling.CoroutineScheduler

/** Runs blocks on the coroutine worker pool of kotlinx' [CoroutineScheduler]. */
internal class TaskScheduler(corePoolSize: Int, maxPoolSize: Int, idleWorkerKeepAliveNs: Long, schedulerName: String) {
    private val scheduler = CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    fun dispatch(block: Runnable) {
        scheduler.dispatch(block)
    }

    /** Count 1 marks probably-blocking work (as kotlinx' task modes); [countable] is reset once the block ran. */
    fun dispatch(block: Runnable, countable: Countable, tailDispatch: Boolean) {
        // The pool runs the ScheduledTask wrapper, not block itself.
        scheduler.dispatch(ScheduledTask(block, SystemNanoClock.nanoTime(), countable), countable.getCount() == 1, tailDispatch)
    }
}
