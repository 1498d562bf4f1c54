package unnamed

/** Marks a flow implementation of this package (carries no members). */
interface FlowMarker
