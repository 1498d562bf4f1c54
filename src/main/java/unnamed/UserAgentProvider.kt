/*
 * Reads the http.agent system property, or gives an empty string when it is unset.
 */
package unnamed

/** The system's HTTP user agent. */
object UserAgentProvider {
    fun getUserAgent(): String = System.getProperty("http.agent") ?: ""
}
