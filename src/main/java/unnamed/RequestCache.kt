/*
 * Caches pending events in two copy-on-write lists, one for priority 111 and one for everything
 * else, and mirrors each of them in an EventStore. A single shared instance is created lazily by
 * getOrCreate, and its constructor runs loadRequests straight away. loadRequests refills the lists
 * from the store only when both are empty. addRequest writes to the store and then to memory.
 * removeRequests deletes from both and then calls loadRequests again, so draining the lists pulls
 * the next batch of stored rows. With more than 40 events in memory, loading is skipped and
 * EventUploader is asked to send message 1001 after 5000 ms.
 */
package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import okio.internal.cUBNLkC
import org.json.JSONObject

class RequestCache private constructor(
    context: Context,
    private val loadFromStore: Boolean
) {
    private val store = EventStore.getInstance(context)
    private val normalRequests = CopyOnWriteArrayList<PendingEvent>()
    private val priorityRequests = CopyOnWriteArrayList<PendingEvent>()

    init {
        loadRequests()
    }

    /**
     * Returns false for null. Otherwise it bumps the in-memory retryCount first and returns
     * whatever the store reports for persisting the new count.
     */
    private fun markRetry(event: PendingEvent?): Boolean {
        if (event == null) return false
        event.retryCount++
        return store.updateRetryCount(event.id, event.retryCount)
    }

    /**
     * The checks run in a fixed order: the backlog limit, then the loadFromStore flag, then
     * emptiness. A refill reads at most 1000 rows.
     */
    private fun loadRequests() {
        // Too many events pending in memory: load nothing and schedule a retry instead
        if (totalCount > BACKLOG_HIGH_WATER_MARK) {
            DebugLog.debug(
                cUBNLkC.EMHytTF(""),
                cUBNLkC.EMHytTF("") + totalCount + cUBNLkC.EMHytTF("")
            )
            EventUploader.instance.scheduleDelayed(MSG_RETRY, BACKLOG_RESUME_DELAY_MS)
            return
        }
        if (!loadFromStore) {
            return
        }
        // Refilling only when both lists are empty keeps rows that are already held in memory from
        // being queried and added again.
        if (totalCount > 0) {
            return
        }
        val storedEvents = if (loadFromStore) {
            store.queryLimit(MAX_LOAD_COUNT)
        } else {
            null
        }
        DebugLog.debug(
            cUBNLkC.EMHytTF(""),
            cUBNLkC.EMHytTF("") + totalCount + cUBNLkC.EMHytTF("")
        )
        if (storedEvents == null) {
            return
        }
        for (event in storedEvents) {
            // Only priority 111 goes to the priority list; 110 and any other value land in the
            // normal list.
            val target = if (event.priority == PRIORITY_HIGH) {
                priorityRequests
            } else {
                normalRequests
            }
            target.add(event)
        }
    }

    /**
     * Returns null when the payload is null, before anything is stored. The event is queued in
     * memory whatever insert returns, but a negative id returns null and leaves event.id
     * unassigned.
     */
    fun addRequest(priority: Int, payload: JSONObject?): PendingEvent? {
        if (payload == null) return null
        val event = PendingEvent(priority, payload)
        val id = store.insert(event)
        val target = if (PRIORITY_HIGH == priority) {
            priorityRequests
        } else {
            normalRequests
        }
        target.add(event)
        if (id < 0L) {
            return null
        }
        event.id = id
        return event
    }

    /**
     * The boolean from each markRetry call is dropped, so a failed store update does not stop the
     * loop.
     */
    fun retryAll(events: List<PendingEvent>) {
        for (event in events) {
            markRetry(event)
        }
    }

    /**
     * Returns a new list holding up to limit events from the matching queue, so callers can
     * iterate it while the cache changes. For example, with 5 high events, limit 3 yields the
     * first three and limit 10 yields all five. A negative limit, an empty queue or a priority
     * other than 110/111 yields an empty list.
     */
    fun getRequests(priority: Int, limit: Int): CopyOnWriteArrayList<PendingEvent> {
        val result = CopyOnWriteArrayList<PendingEvent>()
        if (limit < 0) {
            return result
        }
        if (PRIORITY_HIGH == priority) {
            val sublist = if (priorityRequests.size > limit) {
                priorityRequests.subList(0, limit)
            } else if (priorityRequests.size > 0) {
                priorityRequests
            } else {
                return result
            }
            result.addAll(sublist)
            return result
        }
        if (PRIORITY_NORMAL == priority) {
            val sublist = if (normalRequests.size > limit) {
                normalRequests.subList(0, limit)
            } else if (normalRequests.size > 0) {
                normalRequests
            } else {
                return result
            }
            result.addAll(sublist)
        }
        return result
    }

    val totalCount: Int
        get() = normalRequests.size + priorityRequests.size

    /**
     * Only 110 and 111 are matched against a list. Any other priority is deleted from the store
     * alone.
     */
    fun removeRequest(event: PendingEvent?) {
        if (event == null) return
        if (event.priority == PRIORITY_NORMAL) {
            normalRequests.remove(event)
        } else if (event.priority == PRIORITY_HIGH) {
            priorityRequests.remove(event)
        }
        store.remove(event.id)
    }

    fun removeRequests(events: List<PendingEvent>?) {
        if (events.isNullOrEmpty()) return
        for (event in events) {
            removeRequest(event)
        }
        // Reloading here makes an emptied cache fetch the next stored batch, subject to the same
        // backlog check.
        loadRequests()
    }

    companion object Holder {
        private const val MAX_LOAD_COUNT = 1000
        /**
         * loadRequests backs off when the in-memory count exceeds this, for example 41 queued
         * events.
         */
        private const val BACKLOG_HIGH_WATER_MARK = 40
        private const val BACKLOG_RESUME_DELAY_MS = 5000L
        private const val MSG_RETRY = 1001
        private const val PRIORITY_NORMAL = 110
        private const val PRIORITY_HIGH = 111

        /**
         * Volatile so that the unlocked first check in getOrCreate sees an instance published by
         * another thread.
         */
        @Volatile
        private var instance: RequestCache? = null

        fun getInstance(): RequestCache? = instance

        fun setInstance(instance: RequestCache?) {
            this.instance = instance
        }

        /**
         * Throws NullPointerException if no instance has been created or one was cleared through
         * setInstance(null).
         */
        fun instance(): RequestCache = instance!!

        /**
         * Double-checked locking on the class object. Only the call that creates the instance uses
         * context and loadFromStore; later calls ignore their arguments.
         */
        fun getOrCreate(context: Context, loadFromStore: Boolean): RequestCache? {
            if (getInstance() == null) {
                synchronized(RequestCache::class.java) {
                    if (getInstance() == null) {
                        setInstance(RequestCache(context, loadFromStore))
                    }
                }
            }
            return getInstance()
        }
    }
}
