/*
 * Provides one SQLite helper per process that opens the database as soon as the instance is built,
 * creates the schema on first open, and wraps query, update and delete calls so that failures are
 * printed and become null or zero results. getInstance builds the instance lazily under a class
 * lock. The constructor then forces an open, which lets SQLiteOpenHelper run onCreate or onUpgrade
 * before any caller runs a query. Each write runs in its own transaction, while reads return a raw
 * Cursor that the caller must close.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import okio.internal.cUBNLkC

/**
 * Built only through getInstance, so every caller shares one helper and its connection.
 */
class DatabaseHelper private constructor(context: Context?) : SQLiteOpenHelper(context, cUBNLkC.EMHytTF(""), null, 1) {
    private var queryBuilder: SQLiteQueryBuilder? = null
    private val isDatabaseValid: Boolean = true
    private val appContext: Context

    companion object {
        @JvmField
        val DATABASE_NAME: String = cUBNLkC.EMHytTF("")
        @SuppressLint("StaticFieldLeak")
        private var instance: DatabaseHelper? = null

        /**
         * Checks and creates under the class monitor so that concurrent first calls build only one
         * helper, and passes the application context so the static instance holds no Activity.
         */
        private fun ensureInstance(context: Context?) {
            synchronized(DatabaseHelper::class.java) {
                if (instance == null) {
                    instance = DatabaseHelper(context?.applicationContext)
                }
            }
        }

        fun getInstance(context: Context): DatabaseHelper {
            ensureInstance(context)
            // Non-null here because ensureInstance has just assigned it or it was already set.
            return instance!!
        }
    }

    init {
        // A null context throws here, so the constructor needs one even though its parameter is
        // nullable.
        appContext = context!!.applicationContext

        try {
            queryBuilder = SQLiteQueryBuilder()

            var db: SQLiteDatabase? = null

            // 尝试打开数据库
            try {
                // Opening writable triggers onCreate or onUpgrade on first use; if that throws, a
                // read-only open is tried instead.
                db = writableDatabase
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果失败，尝试只读模式获取数据库
                db = readableDatabase
            }

            // 如果数据库无效，尝试删除并重建
            if (!isDatabaseValid) {
                db?.close()
                appContext.deleteDatabase(cUBNLkC.EMHytTF(""))
                db = writableDatabase
            }
        } catch (e: Exception) {
            // Any open failure is swallowed, so getInstance still returns a helper, and later
            // calls to writableDatabase or readableDatabase try the open again.
            e.printStackTrace()
            // 记录日志但不抛出异常
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Schema creation runs in one transaction; if anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole creation back, with the error only printed.
        db.beginTransaction()
        try {
            db.execSQL(cUBNLkC.EMHytTF(""))

            // 迁移到版本 1
            val oldVersion = db.version
            // The version is read before setVersion below, so runMigrations sees the stored value
            // rather than 1.
            runMigrations(db, oldVersion, 1)

            // 更新数据库版本
            db.setVersion(1)

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (db.inTransaction()) {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        runMigrations(db, oldVersion, newVersion)
    }

    /**
     * Returns at once unless fromVersion is at least 1, fromVersion is below toVersion, and
     * toVersion is at most 1. Each loop pass handles one step, dispatching on the current version
     * and passing the next one. Versions without a branch are stepped over.
     */
    private fun runMigrations(db: SQLiteDatabase, fromVersion: Int, toVersion: Int) {
        if (fromVersion < 1 || fromVersion > toVersion || toVersion > 1) {
            return
        }

        if (fromVersion == toVersion) {
            return
        }

        // 执行从 fromVersion 到 toVersion 的迁移
        var version = fromVersion
        while (version < toVersion) {
            val nextVersion = version + 1
            when (version) {
                1 -> migrateToVersion1(db, nextVersion)
                2 -> migrateToVersion2(db, nextVersion)
            }
            version = nextVersion
        }
    }

    private fun migrateToVersion1(db: SQLiteDatabase, version: Int) {
    }

    private fun migrateToVersion2(db: SQLiteDatabase, version: Int) {
    }

    /**
     * Returns null instead of throwing on any open or query failure, so callers must check for
     * null and close any Cursor they get. limit is SQL text, such as "10", or "5,10" to skip 5
     * rows and take 10.
     */
    fun queryWithLimit(table: String, columns: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, groupBy: String?, having: String?,
                       orderBy: String?, limit: String?): Cursor? {
        try {
            return readableDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same as queryWithLimit but with no row limit.
     */
    fun query(table: String, columns: Array<String>?, selection: String?,
              selectionArgs: Array<String>?, groupBy: String?, having: String?, orderBy: String?): Cursor? {
        try {
            return readableDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * writableDatabase is read outside the try, so a failure to open propagates to the caller. A
     * failure inside the transaction is printed, the change is rolled back and 0 is returned.
     */
    fun update(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?): Int {
        var rowsAffected = 0
        val db: SQLiteDatabase? = writableDatabase

        try {
            db!!.beginTransaction()
            rowsAffected = db.update(table, values, whereClause, whereArgs)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                // 结束事务失败时忽略
            }
        }

        return rowsAffected
    }

    /**
     * Returns the number of rows deleted, or 0 after a rolled-back failure; a null whereClause
     * deletes every row.
     */
    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int {
        var rowsAffected = 0
        val db: SQLiteDatabase? = writableDatabase

        try {
            db!!.beginTransaction()
            rowsAffected = db.delete(table, whereClause, whereArgs)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return rowsAffected
    }
}
