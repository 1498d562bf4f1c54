package unnamed

import android.content.Context

import okio.internal.cUBNLkC

object ProviderHolder {
    fun createProvider(ctx: Context): PreferenceStore {
        return PreferencesProvider.create(ctx, cUBNLkC.EMHytTF(""))
    }
}
