/*
 * Returns its argument unchanged; JvmStatic gives Java callers a static method.
 */
package unnamed

/** The code's own string-hiding helper: every call site passes its text as it is, so this returns it unchanged. */
object StringTable {
    @JvmStatic
    fun get(value: String): String = value
}
