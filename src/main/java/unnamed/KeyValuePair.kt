package unnamed

/**
 * Immutable pair built only through Builder; any field not set on the builder stays an empty
 * string.
 */
class KeyValuePair private constructor(val key: String, val value: String) {
    class Builder {
        private var key: String = ""
        private var value: String = ""

        fun setKey(key: String) = apply { this.key = key }
        fun setValue(value: String) = apply { this.value = value }
        fun build() = KeyValuePair(key, value)
    }
}
