/*
 * Keeps one lazily created Analytics reached through getInstance; each call hands a lifecycle
 * report to AnalyticsManager's shared instance, and only init also keeps the application context.
 */
package unnamed

import android.content.Context
import okio.internal.cUBNLkC

class Analytics {
    private var appContext: Context? = null

    fun start() {
        AnalyticsManager.instance.reportEnd()
    }

    fun init(context: Context) {
        appContext = context
        AnalyticsManager.instance.reportStart()
    }

    fun onForeground() {
        AnalyticsManager.instance.reportResume()
    }

    companion object {
        @JvmField
        val logTag = cUBNLkC.EMHytTF("")

        private val instanceLazy = lazy { Analytics() }

        fun getInstance(): Analytics = instanceLazy.value
    }
}
