/*
 * Gives typed repositories a shared database helper, removal of rows by id, and a limited listing
 * that delegates to each subclass's query.
 */
package unnamed

import android.content.Context

import kotlin.jvm.JvmField

import okio.internal.cUBNLkC

abstract class BaseRepository<T> protected constructor(context: Context?) {
    @JvmField
    protected var database: DatabaseHelper = DatabaseHelper.getInstance(context!!)
    abstract val tableName: String

    abstract fun query(selection: String?, selectionArgs: Array<String>?, orderBy: String?, limit: Int): MutableList<T>

    @Synchronized
    fun remove(id: Long): Boolean {
        // Negative ids return false without touching the database.
        if (id < 0) return false
        val affectedRows = database.delete(tableName, cUBNLkC.EMHytTF(""), arrayOf<String>("" + id))
        return affectedRows > 0
    }

    fun queryLimit(limit: Int): MutableList<T> {
        return query(null, null, cUBNLkC.EMHytTF(""), limit)
    }
}
