/*
 * Starts a suspend block on the current thread without going through a dispatcher. It either
 * returns the result straight to the caller or resumes a given continuation with it. The
 * file-level suppression lets it reach kotlinx internals such as ScopeCoroutine and the completion
 * states.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <T, R> startUndispatchedOrReturn(
    scope: ScopeCoroutine<in T>,
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    // Failures of the block complete the scope exceptionally instead of propagating directly
    val result = try {
        // The scope is the completion, so a resumption after a suspension completes the scope
        // itself.
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce answers COMPLETING_WAITING_CHILDREN while child jobs still run; the
    // result then arrives later through the scope.
    val state = scope.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val uCont = scope.uCont
        // With stack-trace recovery on, the cause is rebuilt to include the caller's frame.
        throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(state.cause, uCont) else state.cause
    }
    return state.unboxState()
}

// Runs the block in the current thread until its first suspension point.
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The completion's thread-context elements are installed only until the block first
        // suspends, then restored.
        val updatedCount = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            restoreThreadContext(context, updatedCount)
        }
    } catch (e: Throwable) {
        // Resume continuation with the exception
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        // Only a block that finished without suspending is delivered here; a suspended one resumes
        // the completion itself later.
        probeCompletion.resumeWith(Result.success(value as T))
    }
}
