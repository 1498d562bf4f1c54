package unnamed

import java.util.concurrent.Executor

/**
 * Executes the given command directly.
 *
 */
internal object DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
