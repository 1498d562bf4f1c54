package unnamed

import java.util.HashMap

class RequestData(
    private val name: String = "",
    private val headers: HashMap<String, String> = HashMap(),
    private val body : String = ""
) {
    fun getName(): String {
        return name
    }

    fun getHeaders(): HashMap<String, String> {
        return headers
    }

}
