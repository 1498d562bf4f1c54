/*
 * qQwEo returns its argument unchanged; ConfigKeys gets every key through it.
 */
package okhttp3.internal.cache

/** The code's own string-hiding helper: every call site passes its text as it is, so this returns it unchanged. */
object tpPyu {
    @JvmStatic
    fun qQwEo(value: String): String = value
}
