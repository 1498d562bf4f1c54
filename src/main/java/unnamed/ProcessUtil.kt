/*
 * Compares the current process name with a given name, and the main process is the one named after
 * the package.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/** The name of the process this code runs in. */
object ProcessUtil {
    private fun currentProcessName(context: Context): String? {
        // From Android P the name comes straight from Application, and a null there falls back to
        // the running-process scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { return it }
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Finds this pid among the running app processes; if none matches, the name is null and
        // every check fails.
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    fun isMainProcess(context: Context): Boolean = isProcessNamed(context, context.packageName)

    fun isProcessNamed(context: Context, name: String): Boolean = currentProcessName(context) == name
}
