/*
 * Gives total capacity, not free space, from StatFs on the data directory or on the app's external
 * files directory.
 */
package unnamed

import android.content.Context
import android.os.Environment
import android.os.StatFs

/** Sizes of the device's storage, in bytes. */
object StorageInfo {
    fun internalStorage(): Any = StatFs(Environment.getDataDirectory().path).totalBytes

    /** 0 when no external storage is mounted. */
    fun externalStorage(context: Context): Any =
        context.getExternalFilesDir(null)?.let { StatFs(it.path).totalBytes } ?: 0L
}
