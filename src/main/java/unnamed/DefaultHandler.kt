package unnamed

/** Logs an uncaught exception, then hands it to the handler that was in place before. */
class DefaultHandler : Thread.UncaughtExceptionHandler {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, error: Throwable) {
        DebugLog.error(thread.name, error)
        previous?.uncaughtException(thread, error)
    }
}
