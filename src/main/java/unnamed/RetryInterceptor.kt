/*
 * Retries a request on IOException by sending it down the same chain again; any other exception
 * passes straight out.
 */
package unnamed

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Sends a request again when it fails with an I/O error, up to [MAX_RETRIES] more times. */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                // With MAX_RETRIES at 2 there are three tries at most, and the third failure is
                // rethrown.
                if (attempt >= MAX_RETRIES) throw e
                attempt++
            }
        }
    }

    companion object {
        const val MAX_RETRIES = 2
    }
}
