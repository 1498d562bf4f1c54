/*
 * Base for a chain of handlers: a node keeps an optional parent link and turns a PendingRequest
 * into ResponseData or null.
 */
package unnamed

import java.io.IOException
import org.json.JSONException

abstract class ChainNode {
    private var parent: ChainNode? = null

    fun setParent(parent: ChainNode) {
        this.parent = parent
    }

    fun getParent(): ChainNode? {
        return parent
    }

    @Throws(IOException::class, JSONException::class)
    abstract fun handle(pendingRequest: PendingRequest): ResponseData?
}
