/*
 * Overwrites the stored credentials for host and realm with nulls, so the next challenge there
 * finds none saved and falls through to the dialog or a cancel.
 */
package app.webview

import android.webkit.WebViewDatabase
import com.unity3d.player.UnityPlayer

/**
 * Forgets the saved HTTP-auth user name and password for host and realm.
 */
class ClearHttpAuthAction(private val host: String, private val realm: String) : () -> Unit {

    override fun invoke() {
        WebViewDatabase.getInstance(UnityPlayer.currentActivity).setHttpAuthUsernamePassword(host, realm, null, null)
    }

}
