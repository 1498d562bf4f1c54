package unnamed

import okio.internal.cUBNLkC

object ValueChecker {

    /**
     * Mendeteksi apakah string null, kosong, atau sama dengan nilai khusus.
     */
    fun isEmptyOrPlaceholder(value: String?): Boolean {
        return value.isNullOrEmpty() || value == cUBNLkC.EMHytTF("")
    }

    /**
     * Mendeteksi apakah value sama dengan nilai khusus.
     */
    fun isPlaceholder(value: String?): Boolean {
        return value == cUBNLkC.EMHytTF("")
    }
}
