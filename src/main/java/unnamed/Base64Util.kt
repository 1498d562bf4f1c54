/*
 * NO_WRAP keeps the whole encoding on one line, with no line breaks every 76 characters.
 */
package unnamed

import android.util.Base64

object Base64Util {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
}
