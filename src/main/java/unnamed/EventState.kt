/*
 * Pairs a numeric ad state or SDK error code with a readable label: SDK errors are wrapped into
 * it, and the companion holds the states raised locally.
 */
package unnamed

/**
 * An ad error or state passed to the ad listeners and the ad events: a [code] and its [label].
 * The constants are the states the ad classes report themselves, their number being the code.
 */
class EventState(val code: Int, val label: String) {

    /**
     * Example: LOAD_TIMEOUT prints as "2 load timeout".
     */
    override fun toString(): String = "$code $label"

    /**
     * The constants are shared single instances, and equals is not overridden, so two states
     * compare equal only when they are the same object.
     */
    companion object {
        /** The loading dialog was closed before the ad was ready. */
        @JvmField val LOADING_DISMISSED = EventState(0, "loading dismissed")

        /** The loaded ad could not be shown. */
        @JvmField val SHOW_FAILED = EventState(1, "show failed")

        /** The load did not end within its time-out. */
        @JvmField val LOAD_TIMEOUT = EventState(2, "load timeout")

        /** The ad is cooling down or its daily count is used up. */
        @JvmField val CAPPED = EventState(3, "capped")

        /** A load is already running. */
        @JvmField val ALREADY_LOADING = EventState(4, "already loading")
    }
}
