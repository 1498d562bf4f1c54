/*
 * Reads a whole stream into one string. use closes the stream even when reading throws, and
 * Charset.forName rejects unknown charset names.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object StreamReader {
    /** Reads [input] to its end and closes it; an empty [charsetName] means UTF-8. */
    @JvmStatic
    @Throws(IOException::class)
    fun readString(input: InputStream, charsetName: String): String {
        val charset = if (charsetName.isEmpty()) Charsets.UTF_8 else Charset.forName(charsetName)
        return input.use { it.readBytes().toString(charset) }
    }
}
