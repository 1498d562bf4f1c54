/*
 * Splits a raw response at a decoded marker into a key and an encrypted value. It builds a path
 * from a CRC32 of the key, the marker and a suffix, and decrypts the value with the key's bytes as
 * both key and IV. Any failure returns a RequestData that carries only an error message.
 */
package unnamed

import java.nio.charset.StandardCharsets
import java.util.zip.CRC32

internal object ResponseParser {

    @JvmField
    val SUFFIX = StringCodec.decode("")

    fun parseResponse(raw: String): RequestData {
        val VALUE = StringCodec.decode("")
        val LENGTH = StringCodec.decode("")

        try {
            val lengthIndex = raw.indexOf(LENGTH)

            // If the marker is absent, indexOf gives -1 and substring throws, which ends in the
            // catch. The value keeps the marker as its prefix.
            val key = raw.substring(0, lengthIndex)
            val value = raw.substring(lengthIndex, raw.length)

            val valuePath = "$key${LENGTH}${SUFFIX}".crc32Hex()
            val queryParams: MutableMap<String, Any?> = HashMap()
            val keyBytes = key.encode64()

            queryParams[VALUE] = value.aesCbcDecrypt(keyBytes, keyBytes)

            return RequestData(valuePath, queryParams)
        } catch (throwable: Exception) {
            val message = if (throwable.message != null) throwable.message!! else throwable.localizedMessage ?: ""
            return RequestData(errorMessage = message)
        }
    }

    /**
     * 对字符串进行CRC32校验并转换为16进制字符串
     *
     * @return 16进制格式的CRC32校验值
     */
    fun String.crc32Hex(): String {
        val crc = CRC32().apply { update(this@crc32Hex.toByteArray(StandardCharsets.UTF_8)) }
        // The hex has no zero padding, so a CRC of 0x0000ABCD becomes "abcd".
        return crc.value.toString(16)
    }
}
