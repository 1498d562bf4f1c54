package unnamed

/** A runnable unit of work for [TaskScheduler]: submitted at [time] (ns), [countable] is told when it ends. */
internal abstract class Task(@JvmField var time: Long, @JvmField var countable: Countable) : Runnable
