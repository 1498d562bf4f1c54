/*
 * Encodes and encrypts outgoing data. encrypt is plain Base64 of UTF-8, encryptAes is AES-CBC with
 * a caller-given key and IV, and encryptWithPublicKey is RSA under the fixed public key. All three
 * return Base64 through Base64Util.
 */
package unnamed

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.internal.cUBNLkC

object CryptoHelper {
    /** Encodes the upload body for [ReportUploader] (Base64 of its UTF-8 bytes). */
    fun encrypt(data: String): String = Base64Util.encode(data.toByteArray(Charsets.UTF_8))

    /** The server's RSA public key (Base64 of its X.509 form). */
    private val publicKey: String = cUBNLkC.EMHytTF("")

    /** AES/CBC/PKCS5 of [data] under the UTF-8 bytes of [key] and [iv], as Base64. */
    fun encryptAes(key: String, iv: String, data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and IV are raw UTF-8 bytes, so key must be 16, 24 or 32 bytes and iv exactly 16, or
        // init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return Base64Util.encode(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    /** RSA of [data] under [publicKey], as Base64. */
    @Throws(GeneralSecurityException::class)
    fun encryptWithPublicKey(data: String): String {
        // The key is parsed again on every call; text that isn't Base64 of an X.509 key throws
        // here.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)))
        // PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes, which is 245 bytes
        // for a 2048-bit key; longer data throws.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64Util.encode(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }
}
