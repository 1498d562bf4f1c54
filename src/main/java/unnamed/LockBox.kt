/*
 * Private holder for one nullable value, which toString prints as Empty[value].
 */
package unnamed

import kotlin.jvm.JvmField

private class LockBox(@JvmField val locked: Any?) {
    override fun toString(): String = "Empty[$locked]"
}
