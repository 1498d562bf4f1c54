/*
 * Sends the current page to the system print service, using the state's name as both the job name
 * and the document name.
 */
package app.webview

import android.content.Context
import android.print.PrintManager

object PrintAction : (WebViewState) -> Unit {

    override fun invoke(state: WebViewState) {
        val manager = state.activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        manager.print(state.name, state.webView.createPrintDocumentAdapter(state.name), null)
    }

}
