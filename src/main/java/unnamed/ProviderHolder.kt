/*
 * Obtains a PreferenceStore for a given Context through PreferenceStore.getInstance, passing a
 * constant second argument.
 */
package unnamed

import android.content.Context

import okio.internal.cUBNLkC

object ProviderHolder {
    fun createProvider(ctx: Context): PreferenceStore {
        return PreferenceStore.getInstance(ctx, cUBNLkC.EMHytTF(""))
    }
}
