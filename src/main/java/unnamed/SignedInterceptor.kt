/*
 * Signs each outgoing request before passing it to the parent node: handle replaces the request's
 * headers with a signed set and its payload with a JSON object holding the content and timestamp.
 * buildHeaders digests content and timestamp, encrypts a fixed value with a public key, and
 * HeadersMap merges the existing headers with these entries.
 */
package unnamed

import java.io.IOException
import java.security.GeneralSecurityException

import okhttp3.Headers

import okio.internal.cUBNLkC

import org.json.JSONException
import org.json.JSONObject

class SignedInterceptor : ChainNode() {

    @Throws(IOException::class, JSONException::class)
    override fun handle(request: PendingRequest): ResponseData? {
        // Signing is always requested here, so the hash header always carries a digest.
        val headers = buildHeaders(request, true)
        request.setHeaders(headers)
        val json = buildJsonBody(request.content(), request.timestamp())
        request.setPayload(json)

        DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + request.url() + cUBNLkC.EMHytTF("") + request.content())
        DebugLog.debug(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF("") + request.headers())
        // Throws if no parent is set; the parent's result is returned unchanged.
        return getParent()!!.handle(request)
    }

    private fun buildHeaders(request: PendingRequest, sign: Boolean): Headers {
        var hash = cUBNLkC.EMHytTF("")
        val spacer = cUBNLkC.EMHytTF("")
        val ts = request.timestamp()
        if (sign) {
            // Digest over the request content and timestamp
            val content = request.content()
            hash = Digest.hash(
                (spacer + content + spacer + ts + spacer)
                    .toByteArray(Charsets.UTF_8)
            )
        }
        // On encryption failure the secret becomes empty, and HeadersMap then omits that header.
        val encryptedSecret = try {
            CryptoHelper.encryptWithPublicKey(cUBNLkC.EMHytTF(""))
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            ""
        }
        return Headers.of(HeadersMap(request, encryptedSecret, ts, hash))
    }

    private fun buildJsonBody(content: String, ts: Long): String {
        val payload = JSONObject()
        // A failing put is only logged, so a partial or empty object may still be returned.
        try {
            payload.put(cUBNLkC.EMHytTF(""), content)
            payload.put(cUBNLkC.EMHytTF(""), ts)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return payload.toString()
    }

    class HeadersMap(
        private val request: PendingRequest,
        private val encryptedKey: String,
        private val timestamp: Long,
        private val hash: String
    ) : HashMap<String, String>() {

        init {
            // Copy the request's existing headers first
            val headerCount = request.headers()?.size() ?: 0
            // Existing headers are copied first so the added entries overwrite any same-named
            // ones.
            for (i in 0 until headerCount) {
                request.headers()?.let {
                    put(it.name(i), it.value(i))
                }
            }
            if (encryptedKey.isNotEmpty()) put(cUBNLkC.EMHytTF(""), encryptedKey)
            put(cUBNLkC.EMHytTF(""), cUBNLkC.EMHytTF(""))
            put(cUBNLkC.EMHytTF(""), timestamp.toString())
            put(cUBNLkC.EMHytTF(""), hash)
            put(cUBNLkC.EMHytTF(""), request.clientId())
        }
    }
}
