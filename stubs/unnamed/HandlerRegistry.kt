package unnamed

/** Stand-in for the outside reporter's registry: installs a handler for the exceptions no thread catches. */
object HandlerRegistry {
    fun register(handler: Thread.UncaughtExceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }
}
