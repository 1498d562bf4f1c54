package unnamed

/**
 * Stand-in for the outside reporter's exception handler: hands an uncaught exception to
 * [EventReporter], then to the handler that was in place before.
 */
class DefaultHandler : Thread.UncaughtExceptionHandler {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, error: Throwable) {
        EventReporter.report(thread, error)
        previous?.uncaughtException(thread, error)
    }
}
