package unnamed

/** Stand-in for the outside reporter's settings ([EventReporter]): the app key and the channel. */
class ReporterConfig private constructor(val appKey: String, val channel: String) {
    class Builder {
        private var appKey = ""
        private var channel = ""

        fun setAppKey(appKey: String): Builder {
            this.appKey = appKey
            return this
        }

        fun setChannel(channel: String): Builder {
            this.channel = channel
            return this
        }

        fun build(): ReporterConfig = ReporterConfig(appKey, channel)
    }
}
