package unnamed

import android.content.Context
import android.provider.Settings

/** Reads the device settings that tell of a debugging set-up. */
object SettingsChecker {
    /** Whether USB debugging is on. */
    fun isSettingNonZero(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0

    /** Whether the developer options are on. */
    fun isSettingPositive(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0
}
