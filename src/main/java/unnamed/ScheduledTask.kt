package unnamed

import kotlinx.coroutines.f3mZI2Nw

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

    override fun toString(): String = "Task[" + f3mZI2Nw.Z6K(block) + "@" + f3mZI2Nw.O43wXe(block) + ", $time, $countable]"
}
