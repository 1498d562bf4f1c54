package unnamed

/** Last plug-in of the hub; it handles nothing, so every member gives the default answer. */
class FinalHubPlugin : EventSink
