/*
 * EMHytTF returns its argument unchanged; CryptoHelper reads its public key through it.
 */
package okio.internal

/** The code's own string-hiding helper: every call site passes its text as it is, so this returns it unchanged. */
object cUBNLkC {
    @JvmStatic
    fun EMHytTF(value: String): String = value
}
