package unnamed

/** The hub's Adjust plug-in: tracks events and revenue and answers the adid ([AdjustEventTracker]). */
class HubPlugin : AdjustEventTracker()
