package unnamed

class TypedEventNode : EventBuilder {
    constructor(action: Int, eventName: String) : super(action, eventName)
}
