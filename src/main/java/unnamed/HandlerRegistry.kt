package unnamed

/** Installs a handler for the exceptions no thread catches. */
object HandlerRegistry {
    fun register(handler: Thread.UncaughtExceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }
}
