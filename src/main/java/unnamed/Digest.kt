/*
 * Each byte becomes two hex digits, so the result is always 64 characters.
 */
package unnamed

import java.security.MessageDigest

object Digest {
    /** SHA-256 of [data] as lower-case hex. */
    fun hash(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { String.format("%02x", it) }
}
