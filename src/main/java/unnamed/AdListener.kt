package unnamed

/** Results of an ad, told by [AdEventTracker] to the listeners an ad holds. */
interface AdListener {
    /** The ad was shown. */
    fun onShown()

    /** The ad was closed. */
    fun onClose()

    /** The ad was clicked. */
    fun onStart()

    /** The ad failed to show, or its load timed out. */
    fun onEvent(error: EventState)

    /** The ad failed to load. */
    fun onClick(error: EventState)

    /** The ad was loaded. */
    fun onImpression()
}
