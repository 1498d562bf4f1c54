/*
 * Returns its argument unchanged; JvmStatic lets Java call it without INSTANCE.
 */
package unnamed

/** The code's own string-hiding helper: every call site passes its text as it is, so this returns it unchanged. */
object StringCodec {
    @JvmStatic
    fun decode(value: String): String = value
}
