/*
 * Carries one request's state. The URL, client id and event tag are fixed at construction, along
 * with an id and start time taken from Counter. The headers, body and send time are filled in by
 * later steps.
 */
package unnamed

import okhttp3.Headers

/**
 * One config request on its way through the [ChainNode] chain: [ReportInterceptor] sets the body,
 * [SignedInterceptor] the headers and the signed body, [PostRequestHandler] sends it to [url].
 */
class PendingRequest(val url: String, private val clientId: String, val eventTag: Int) {
    val requestId: Int = Counter.next()
    val startTime: Long = Counter.now()
    var retryNeeded: Boolean = false
    /**
     * Stays 0 until setSentAt is called; getTimestamp and timestamp both read it.
     */
    private var sentAt: Long = 0L
    private var requestHeaders: Headers? = null
    /**
     * Empty until setBody or setPayload is called; the two setters do the same thing, and the
     * later call wins.
     */
    private var content: String = ""

    /**
     * Null until setHeaders is called.
     */
    val headers: Headers?
        get() = requestHeaders

    /** The body as it is sent: the last one set by [setBody] or [setPayload]. */
    val body: String
        get() = content

    fun setSentAt(time: Long) {
        sentAt = time
    }

    fun getTimestamp(): Long = sentAt

    fun timestamp(): Long = sentAt

    fun url(): String = url

    fun clientId(): String = clientId

    fun headers(): Headers? = requestHeaders

    fun setHeaders(headers: Headers) {
        requestHeaders = headers
    }

    fun content(): String = content

    fun setBody(body: String) {
        content = body
    }

    fun setPayload(payload: String) {
        content = payload
    }
}
