package unnamed

/** Results of an ad, told by [AdEventTracker] to the listeners an ad holds. */
interface AdListener {
    /** The ad was shown. */
    fun onShown()

    /** The ad was closed. */
    fun onClose()

    /** The ad was clicked. */
    fun onClicked()

    /** The ad failed to show, or its load timed out. */
    fun onShowFailed(error: EventState)

    /** The ad failed to load. */
    fun onLoadFailed(error: EventState)

    /** The ad was loaded. */
    fun onLoaded()
}
