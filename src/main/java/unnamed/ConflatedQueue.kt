/*
 * Fixes the element type of the kotlinx lock-free task queue to Task.
 */
package unnamed

import kotlinx.coroutines.internal.LockFreeTaskQueue

internal class ConflatedQueue : LockFreeTaskQueue<Task>(false)
