package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.assert
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot
import kotlinx.coroutines.flow.internal.EMPTY_RESUMES
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SuspendSlot : AbstractSharedFlowSlot<StateFlowImpl<*>>() {
    @Volatile
    private var _state: Any? = null

    suspend fun awaitPending(): Unit = suspendCancellableCoroutine sc@ { cont ->
        assert { _state !is CancellableContinuationImpl<*> } // can be NONE or PENDING
        if (stateUpdater.compareAndSet(this, NONE, cont)) return@sc // installed continuation, waiting for pending
        // CAS failed -- the only possible reason is that it is already in PENDING state
        assert { _state === PENDING }
        cont.resume(Unit)
    }

    override fun allocateLocked(flow: StateFlowImpl<*>): Boolean {
        if (_state != null) return false // not free
        _state = NONE // allocated
        return true
    }

    override fun freeLocked(flow: StateFlowImpl<*>): Array<Continuation<Unit>?> {
        _state = null // free now
        return EMPTY_RESUMES // nothing more to do
    }

    fun consumePending(): Boolean {
        // Atomically consume the current state, leaving NONE behind
        val oldState: Any = stateUpdater.getAndSet(this, NONE)!!
        assert { oldState !is CancellableContinuationImpl<*> }
        return oldState === PENDING
    }

    fun markPending() {
        // Loop to atomically install PENDING state
        while (true) { // CAS loop
            val state = _state
            when {
                state == null -> return // not allocated
                state === PENDING -> return // already pending, nothing to do
                state === NONE -> {
                    // Try to CAS from NONE -> PENDING
                    if (stateUpdater.compareAndSet(this, state, PENDING))
                        return // successfully updated state
                    // Otherwise CAS failed -- continue & retry
                }

                else -> {
                    // A collector is suspended here: reset to NONE and resume it
                    if (stateUpdater.compareAndSet(this, state, NONE)) {
                        @Suppress("UNCHECKED_CAST") val cont = state as CancellableContinuationImpl<Unit>
                        cont.resume(Unit)
                        return
                    }
                    // Otherwise CAS failed -- continue & retry
                }
            }
        }
    }

    companion object {
        private val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SuspendSlot::class.java,
            Any::class.java,
            SuspendSlot::_state.name
        )
    }
}
