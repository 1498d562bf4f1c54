/*
 * Wraps a Runnable as a Task. After the block runs, the countable is reset even if the block
 * throws.
 */
package unnamed

import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

internal class ScheduledTask(
    @JvmField val block: Runnable,
    time: Long,
    countable: Countable
) : Task(time, countable) {
    override fun run() {
        try {
            block.run()
        } finally {
            countable.reset()
        }
    }

    override fun toString(): String = "Task[" + block.classSimpleName + "@" + block.hexAddress + ", $time, $countable]"
}
