package unnamed

internal object SystemNanoClock : NanoClock1() {
    override fun nanoTime(): Long = System.nanoTime()
}
