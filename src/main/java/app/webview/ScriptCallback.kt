/*
 * Callbacks for a script request, and for its result, which may be null.
 */
package app.webview

import unnamed.RequestData
import unnamed.ResponseData

interface ScriptCallback {
    fun onRequest(requestId: String, requestData: RequestData, responseData: ResponseData)
    fun onResult(requestId: String, requestData: RequestData, result: String?)
}
