/*
 * Holds a request's name, headers, body and error message, where body cannot be read from outside.
 * getHeaders returns the live map, so any changes made by callers stay in this object.
 */
package unnamed

import java.util.HashMap

class RequestData(
    private val name: String = "",
    private val headers: MutableMap<String, Any?> = HashMap(),
    private val body : String = "",
    val errorMessage: String = ""
) {
    fun getName(): String {
        return name
    }

    fun getHeaders(): MutableMap<String, Any?> {
        return headers
    }

}
