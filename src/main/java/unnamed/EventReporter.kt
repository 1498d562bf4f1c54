package unnamed

import android.content.Context

/** The event reporter: holds its settings and the sink that records what it reports. */
object EventReporter {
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
}
