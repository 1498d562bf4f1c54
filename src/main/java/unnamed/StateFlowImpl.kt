/*
 * Holds one current value and lets any number of coroutines collect it, each seeing the latest
 * value rather than every intermediate one. Writers go through compareAndSet, which swaps the
 * state under the object's lock and then marks every allocated collector slot as pending outside
 * the lock. Each collector takes one slot from the shared pool for the life of its collect call.
 * It rereads the state whenever its slot is marked and emits only when the value differs from the
 * one it last emitted.
 */
package unnamed

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.internal.AbstractSharedFlow
import kotlinx.coroutines.flow.internal.NULL

internal class StateFlowImpl<T>(
    initialState: Any
) : AbstractSharedFlow<SuspendSlot>(), ValueHolder<T>, FlowMarker
    {
    
    // Odd while an update is being delivered to the collectors' slots.
    private var pendingCount = 0
    
    // Current value; NULL stands in for a null value.
    @Volatile
    private var _state: Any? = initialState

    private fun compareAndSet(expectedState: Any?, newState: Any?): Boolean {
        
        var currentList = slots
        var version = 0
        synchronized(this@StateFlowImpl) {
            val currentState = _state
            // A null expectedState matches any current state, which is how the value setter makes
            // every write unconditional.
            val matched = expectedState == null || currentState == expectedState

            if (!matched) return false

            // Storing an equal value changes nothing and wakes no collector.
            if (currentState == newState) return true

            _state = newState

            val sequence = pendingCount
            // Example: pendingCount goes from 0 to 1 while this call delivers. A second update
            // arriving meanwhile finds 1 odd, bumps it to 3 and returns at once.
            if ((sequence and 1) != 0) {
                // An update is already being delivered; it picks up the new value.
                pendingCount = sequence + 2
                return true
            }

            version = sequence + 1
            pendingCount = version
            currentList = slots
        }

        // Wake the collectors outside the lock until no further update arrived meanwhile.
        while (true) {
            currentList?.forEach { slot ->
                slot?.markPending()
            }
            synchronized(this@StateFlowImpl) {
                val sequence = pendingCount
                // Continuing the example, the loop sees 3 instead of 1, adopts 3 and marks the
                // slots again. It then sees 3 unchanged and sets pendingCount to 4, even again.
                if (sequence == version) {
                    pendingCount = version + 1
                    return true
                }
                // Slots are reread because collectors may have joined or left during the previous
                // pass.
                currentList = slots
                version = sequence
            }
        }
    }

    override fun createSlotArray(size: Int): Array<SuspendSlot?> {
        return arrayOfNulls(size)
    }

    override fun createSlot(): SuspendSlot {
        return SuspendSlot()
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        val slot = allocateSlot()
        try {
            if (collector is SubscribingCollector<*>) {
                collector.onSubscribed()
            }
            val job = coroutineContext[Job]
            var latestCurrent: Any? = null

            while (true) {
                val current = _state

                // Checked on every pass, so a cancelled collector throws here instead of waiting
                // on its slot.
                if (job != null) {
                    job.ensureActive()
                }

                // latestCurrent starts null, so the first state is always emitted, and later equal
                // states are skipped.
                if (latestCurrent == null || latestCurrent != current) {
                    val safeEmit = if (current === NULL) null else current
                    collector.emit(safeEmit as T)
                    latestCurrent = current
                }
                // A pending mark set during emit is consumed here, so the loop rereads the state
                // without suspending.
                if (!slot.consumePending()) {
                    slot.awaitPending()
                }
            }
        } finally {
            // Also runs on cancellation, returning the slot to the pool so writers stop marking
            // it.
            freeSlot(slot)
        }
    }

    override suspend fun emit(value: T) {
        this.value = value
    }

    override var value: T
        get() {
            val safeValue = _state

            return (if (safeValue === NULL) null else safeValue) as T
        }
        set(value) {
            val newState = value ?: NULL
            compareAndSet(null, newState)
        }
}
