/*
 * Receivers learn the outcome: onSuccess, or onFailed with an error code and a message.
 */
package unnamed

/** Told when the remote config has been applied or has failed. */
interface ResultCallback {
    fun onSuccess()

    fun onFailed(errorCode: String, message: String)
}
