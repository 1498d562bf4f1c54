/*
 * Base64 and AES helpers for response text. decode turns Base64 into UTF-8 text. encode64 goes the
 * other way but yields the encoded bytes, not a String. aesCbcDecrypt strips the Base64 before it
 * decrypts.
 */
package unnamed

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Turns an encoded response body (Base64 text) back into its plain text. */
object ResponseDecoder {
    fun decode(value: String): String = String(Base64.decode(value, Base64.NO_WRAP), Charsets.UTF_8)
}

/** The Base64 encoding of this string's UTF-8 bytes. */
fun String.encode64(): ByteArray = Base64.encode(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/** Decrypts this Base64 text with AES/CBC/PKCS5Padding under [key] and [iv]; returns the UTF-8 plain text. */
fun String.aesCbcDecrypt(key: ByteArray, iv: ByteArray): String {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    // A wrong key or IV, or damaged input, usually surfaces here as a BadPaddingException from
    // doFinal.
    return String(cipher.doFinal(Base64.decode(this, Base64.NO_WRAP)), Charsets.UTF_8)
}
