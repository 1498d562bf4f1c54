/*
 * Any value other than 111, including 110 and negatives, maps to 110.
 */
package unnamed

/** Maps a stored priority to one of the two upload codes: 111 (priority) or 110 (standard). */
object PriorityMapper {
    fun map(priority: Int): Int = if (priority == 111) 111 else 110
}
