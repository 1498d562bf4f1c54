/*
 * Turns a Play services Task into a suspending call. A task that has already finished is resolved
 * at once. Otherwise the coroutine suspends until a completion listener resumes it with the result
 * or the exception, or cancels it.
 */
package unnamed

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

private suspend fun <T> awaitTask(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    if (task.isComplete) {
        val e = task.exception
        if (e == null) {
            // A task cancelled without an exception throws CancellationException instead of
            // returning a result.
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            } else {
                return task.result
            }
        } else {
            throw e
        }
    }

    // The listener runs on DirectExecutor, so the coroutine resumes on whatever thread completes
    // the task.
    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor, OnCompleteListener { completed ->
            val ex = completed.exception
            if (ex == null) {
                if (completed.isCanceled) {
                    cont.cancel()
                } else {
                    cont.resume(completed.result)
                }
            } else {
                cont.resumeWithException(ex)
            }
        })

        // The public await passes null here, so cancelling its coroutine leaves the underlying
        // task running.
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}

/**
 * Awaits completion of the [Task].
 */
suspend fun <T> Task<T>.await(): T = awaitTask(this, null)
