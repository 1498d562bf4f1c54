/*
 * Decides whether the web view must not load a URL and returns true when it is handled elsewhere.
 * Checks run in order: file URLs, the internal scheme and the registered message schemes. Intents
 * built for sms, tel, mailto, intent and market URLs come next. Then comes an optional handoff to
 * an external viewer, and last any other non-web scheme. Each intent goes through
 * tryStartActivity, so a failed start falls through to the next check.
 */
package app.webview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.safedk.android.utils.Logger

class UrlHandler(
    val context: Context, val delegate: UrlHandlerDelegate
) {

    /**
     * URLs with these schemes are passed whole to the delegate as messages. Matching is
     * case-insensitive.
     */
    val schemes = mutableSetOf("uniwebview")
    var allowExternal = false


    init {
        WebViewLogger.initialize()
    }

    fun shouldOverrideUrl(url: String, internal: Boolean): Boolean {
        val loweredUrl = url.lowercase()

        when {
            loweredUrl.startsWith("file:") -> return delegate.blocksFileUrls
            loweredUrl.startsWith("uniwebviewinternal://") -> {
                // A video-end marker makes the delegate reset. The internal URL is consumed either
                // way.
                if(loweredUrl.contains("__uniwebview_internal_video_end")) {
                    delegate.reset()
                }
                return true
            }
            schemes.any { loweredUrl.startsWith("$it://") } -> {
                delegate.onMessage(url)
                return true
            }
        }

        // Each handler falls through to the next one when no activity could be started.
        if (tryStartActivity(
                if (loweredUrl.startsWith("sms:")) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
                        it.addCategory(Intent.CATEGORY_DEFAULT)
                        it.addCategory(Intent.CATEGORY_BROWSABLE)
                    }
                } else null
            )) return true
        if (tryStartActivity(
                if (loweredUrl.startsWith("tel:")) Intent(Intent.ACTION_DIAL, Uri.parse(url)) else null
            )) return true
        if (tryStartActivity(
                if (loweredUrl.startsWith("mailto:")) Intent(Intent.ACTION_SENDTO, Uri.parse(url)) else null
            )) return true
        if (tryStartActivity( try {
                if (loweredUrl.startsWith("intent:")) {
                    val intent = restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
                    // If nothing resolves the intent but it names a package, the store details
                    // page for that package is opened instead. A parse failure gives null, and the
                    // next check runs.
                    if( null == context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        intent.`package`?.let {
                            Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("market://details?id=$it")
                            }
                        }
                    } else intent
                } else null
            } catch(e: Exception) {
                null
            } )) return true
        if (tryStartActivity(
                if (loweredUrl.startsWith("market:")) {
                    try {
                        restrictToBrowsable(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
                    } catch ( _ : Exception) {
                        null
                    }
                } else null
            )) return true
        // For non-internal loads, when external opening is allowed and a page has loaded, the URL
        // goes to the system viewer. It is reported as handled even if no activity starts.
        if (!internal && allowExternal && delegate.hasLoadedPage) {
            tryStartActivity(
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
            )
            return true
        }
        // Any other non-web scheme is launched only if some activity can view it.
        if (!listOf("http:", "https:", "file:", "about:blank")
                .any { loweredUrl.startsWith(it) }) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val apps = context.packageManager.queryIntentActivities(intent, 0)
            return tryStartActivity( if( apps.isNotEmpty() ) intent else null )
        }
        // Web URLs end here. A null intent always gives false, so the web view loads them itself.
        return tryStartActivity(null)
    }

    /**
     * Adds the browsable category and clears the component and selector, so the system picks only
     * browsable activities rather than an explicit target.
     */
    private fun restrictToBrowsable(intent: Intent): Intent {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    fun tryStartActivity( intent: Intent? ) : Boolean {
        intent ?: return false
        try {
            startActivitySafely(context, intent)
        } catch(e: Exception) {
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

}
