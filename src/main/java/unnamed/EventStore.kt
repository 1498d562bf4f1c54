/*
 * Stores pending events in one SQLite table through a process-wide singleton built on
 * BaseRepository. insert writes priority, JSON text, retry count and the current time inside a
 * transaction and returns the new row id. query maps rows back into PendingEvent objects, and
 * updateRetryCount rewrites one row's retry count by id. insert and updateRetryCount are
 * synchronized on the instance, so writes from several threads run one at a time.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import okio.internal.cUBNLkC

class EventStore private constructor(context: Context) : BaseRepository<PendingEvent>(context) {

    override val tableName = TABLE_NAME

    companion object {
        @JvmField
        val TABLE_NAME = cUBNLkC.EMHytTF("")
        @JvmField
        val SCHEMA_SQL = cUBNLkC.EMHytTF("")

        @Volatile
        private var instance: EventStore? = null

        /**
         * This is double-checked locking: the volatile field makes the instance built under the
         * class lock visible to other threads. Only the first context passed in is used, and later
         * ones are ignored.
         */
        fun getInstance(context: Context): EventStore {
            if (instance == null) {
                synchronized(EventStore::class.java) {
                    if (instance == null) {
                        instance = EventStore(context)
                    }
                }
            }
            return instance!!
        }
    }

    override fun query(columns: String?, criteria: Array<String>?, sortOrder: String?, limit: Int): MutableList<PendingEvent> {
        val items: MutableList<PendingEvent> = ArrayList()
        var queryCursor: Cursor? = null
        try {
            // A positive limit is passed as text, so 20 becomes "20". A limit of zero or less
            // returns all matching rows.
            queryCursor = if (limit > 0) database.queryWithLimit(TABLE_NAME, null, columns, criteria, null, null, sortOrder, "" + limit)
            else database.query(TABLE_NAME, null, columns, criteria, null, null, sortOrder)

            // A null cursor or an empty result returns an empty list, never null.
            if (queryCursor == null || !queryCursor.moveToFirst()) {
                return items
            }

            do {
                val item = PendingEvent()
                item.id = queryCursor.getLong(queryCursor.getColumnIndex(cUBNLkC.EMHytTF("")))
                item.priority = queryCursor.getInt(queryCursor.getColumnIndex(cUBNLkC.EMHytTF("")))
                item.jsonText = queryCursor.getString(queryCursor.getColumnIndex(cUBNLkC.EMHytTF("")))
                item.retryCount = queryCursor.getInt(queryCursor.getColumnIndex(cUBNLkC.EMHytTF("")))
                item.setTimestamp(queryCursor.getLong(queryCursor.getColumnIndex(cUBNLkC.EMHytTF(""))))
                items.add(item)
            } while (queryCursor.moveToNext())
        } catch (e: Exception) {
            // When a read fails, the rows collected so far are still returned, so a caller can get
            // a partial list with no error.
            if (DebugLog.isLoggable()) {
                DebugLog.error(cUBNLkC.EMHytTF(""), e)
            }
        } finally {
            queryCursor?.close()
        }

        return items
    }

    @Synchronized
    fun updateRetryCount(eventId: Long, retryCount: Int): Boolean {
        val cv = ContentValues()
        cv.put(cUBNLkC.EMHytTF(""), retryCount)

        // Returns true only if at least one row matched the id, so an unknown id gives false.
        return database.update(TABLE_NAME, cv, cUBNLkC.EMHytTF(""), arrayOf("" + eventId)) > 0
    }

    @Synchronized
    fun insert(event: PendingEvent): Long {
        var db: SQLiteDatabase? = null
        // -2 marks a failure caught here, which is distinct from the -1 that SQLiteDatabase.insert
        // returns on its own when an insert fails.
        var id = -2L
        try {
            db = database.writableDatabase
            db!!.beginTransaction()
            val cv = ContentValues()
            cv.put(cUBNLkC.EMHytTF(""), event.priority)
            cv.put(cUBNLkC.EMHytTF(""), event.jsonText)
            cv.put(cUBNLkC.EMHytTF(""), event.retryCount)
            // The timestamp is taken when the row is inserted, not from the event object.
            cv.put(cUBNLkC.EMHytTF(""), System.currentTimeMillis())
            id = db.insert(TABLE_NAME, null, cv)
            db.setTransactionSuccessful()

            DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + event.jsonText)
        } catch (e: Exception) {
            DebugLog.errorWithThrowable(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""), e)
            id = -2L
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls the insert back.
            // Errors from endTransaction are swallowed so that the id is still returned.
            if (db != null && db!!.inTransaction()) {
                try {
                    db!!.endTransaction()
                } catch (ignored: Exception) {
                }
            }
        }

        return id
    }
}
