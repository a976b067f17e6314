/*
 * Keeps the advertising ID in memory, reads it back from preferences when it is missing, and
 * starts a fetch through AdIdFetcher on a background coroutine.
 */
package analytics

import android.app.Application
import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import StringKeys.StringLookup.lookup

object AdIdStore {

@JvmField
var advertisingId: String? = null

fun getAdvertisingId(): String? {
return advertisingId
}

fun getStoredAdvertisingId(): String? {
// Both null and empty trigger the preference read, and a missing preference leaves the ID null.
if (TextUtils.isEmpty(advertisingId)) {

advertisingId = PreferenceStore.getInstance().preferences.getString(
lookup("",""), null
)
}
return advertisingId
}

fun setAdvertisingId(id: String?) {
advertisingId = id
}

fun fetchAdvertisingId(application: Application) {
CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
AdIdFetcher(application).fetch()
}
}
}
