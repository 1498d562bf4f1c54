/*
 * An EventBuilder with no additions, whose simple name is the default className in
 * EventSource.createEvent.
 */
package unnamed

class PlainEvent : EventBuilder {
    constructor(action: Int, eventName: String) : super(action, eventName)
}
