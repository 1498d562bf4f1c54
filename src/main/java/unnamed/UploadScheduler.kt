/*
 * Implementations schedule uploads and retries and decide whether an event may be sent.
 */
package unnamed

/** Queues built events and schedules their upload. */
interface UploadScheduler {
    fun scheduleUpload()

    fun scheduleRetry()

    fun canSend(event: EventBuilder): Boolean
}
