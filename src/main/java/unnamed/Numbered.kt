/*
 * Declares a contract for types that expose an integer number.
 */
package unnamed

interface Numbered {
    val number: Int
}
