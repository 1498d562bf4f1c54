/*
 * Tracks whether the device is online and tells registered listeners about changes. The singleton
 * is set up once through init, which records the current state and registers a broadcast receiver
 * for the configured action. The receiver rechecks connectivity on each matching broadcast,
 * updates the shared connected flag and calls notifyListeners. Listeners are held in a
 * copy-on-write list, so one can be added while a notification is iterating.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import java.util.concurrent.CopyOnWriteArrayList

import okio.internal.cUBNLkC

class NetworkMonitor private constructor() {

    companion object {
        @JvmField
        val TAG: String = cUBNLkC.EMHytTF("")
        @JvmField
        val RECEIVER_ACTION: String = cUBNLkC.EMHytTF("")
        private val instanceLazy: Lazy<NetworkMonitor> = lazy { NetworkMonitor() }
        val instance: NetworkMonitor get() = instanceLazy.value
    }

    private var receiver: ConnectivityReceiver? = null
    private val listeners: MutableList<NetworkListener> = CopyOnWriteArrayList()
    private var registered = false
    private var context: Context? = null
    var connected: Boolean = false

    /**
     * Only the first call stores the context and registers the receiver, and later calls ignore
     * their argument.
     */
    fun init(context: Context?): NetworkMonitor {
        if (!registered) {
            this.context = context
            this.connected = NetworkUtil.isConnected(context)
            registerReceiver()
            registered = true
        }
        return instance
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(RECEIVER_ACTION)
        receiver = ConnectivityReceiver()
        // Fails if init was given a null context, because registering needs one.
        context!!.registerReceiver(receiver, filter)
    }

    fun addListener(listener: NetworkListener) {
        // Skips a listener already present, so it gets one callback per change.
        listeners.takeIf { !it.contains(listener) }?.add(listener)
    }

    fun notifyListeners() {
        if (connected) {
            listeners.forEach { it.onConnected() }
        } else {
            listeners.forEach { it.onDisconnected() }
        }
    }

    private class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || cUBNLkC.EMHytTF("") != intent.action) return

            val result: String
            val detail: String
            val isOnline = NetworkUtil.isConnected(context)
            if (isOnline) {
                // Already known to be online: nothing to report
                if(instance.connected) return
                instance.connected = true
                result = cUBNLkC.EMHytTF("")
                detail = ""
            } else {
                // Each offline broadcast notifies, even when already offline, unlike the online
                // branch above.
                instance.connected = false
                result = cUBNLkC.EMHytTF("")
                detail = ""
            }

            DebugLog.debug(result, cUBNLkC.EMHytTF(detail))

            instance.notifyListeners()
        }
    }
}
