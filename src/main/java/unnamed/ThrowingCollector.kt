/*
 * Collector whose every emit throws the stored error, so error must be set first.
 */
package unnamed

import kotlin.jvm.JvmField

public class ThrowingCollector : FlowCollector<Any?> {
    @JvmField
    public var error: Throwable? = null

    override suspend fun emit(value: Any?) {
        throw error!!
    }
}
