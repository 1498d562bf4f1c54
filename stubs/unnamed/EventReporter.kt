package unnamed

import android.content.Context
import android.util.Log

/**
 * Stand-in for the outside event and crash reporter, which no registry serves. It holds its
 * settings and records each exception that no thread catches through the sink it was handed.
 */
object EventReporter {
    /** The type number under which an uncaught exception is recorded. */
    const val UNCAUGHT_EXCEPTION = 1

    private var debugEnabled = false
    private var config: ReporterConfig? = null
    private var eventSink: EventSink? = null
    private var context: Context? = null

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    fun init(context: Context, config: ReporterConfig) {
        this.context = context.applicationContext
        this.config = config
    }

    fun setEventSink(sink: EventSink) {
        eventSink = sink
    }

    /** Records the exception that ended the thread: its type number, the thread and the error. */
    fun report(thread: Thread, error: Throwable) {
        if (debugEnabled) DebugLog.error(thread.name, error)
        eventSink?.recordPair(UNCAUGHT_EXCEPTION, thread.name, Log.getStackTraceString(error))
    }
}
