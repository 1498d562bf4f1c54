/*
 * decrypt returns its argument as is, so each caller receives its own literal.
 */
package com.applovin.exoplayer2.ui

/** The code's own string-hiding helper: every call site passes its text as it is, so this returns it unchanged. */
object StringFog {
    @JvmStatic
    fun decrypt(value: String): String = value
}
