package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Y438

open class ThreadPoolDispatcher(private val corePoolSize: Int, private val maxPoolSize: Int,
                                private val idleWorkerKeepAliveNs: Long, private val schedulerName: String) : Y438() {

    private var executor: TaskScheduler = createExecutor()

    private fun createExecutor(): TaskScheduler {
        return  TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)
    }

    public override fun a4s(context: CoroutineContext, block: Runnable) {
        executor.dispatch(block)
    }

    fun dispatchWithCallback(block: Runnable, callback: Countable, allowSyncRunning: Boolean) {
        executor.dispatch(block, callback, allowSyncRunning)
    }
}
