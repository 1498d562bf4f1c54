/*
 * Extends the coroutine library's internal shared-flow base so one object is both a Flow and a
 * FlowCollector. Both slot factories throw AbstractMethodError unless a subclass overrides them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.internal.AbstractSharedFlow
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot

internal abstract class FlowChannelBase<T> : AbstractSharedFlow<AbstractSharedFlowSlot<*>>(), Flow<T>, FlowCollector<T> {
    override fun createSlotArray(size: Int): Array<AbstractSharedFlowSlot<*>?> = throw AbstractMethodError()
    override fun createSlot(): AbstractSharedFlowSlot<*> = throw AbstractMethodError()
}
