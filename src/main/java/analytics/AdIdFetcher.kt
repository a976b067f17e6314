/*
 * Asks Google Play services for the device advertising ID, saves it to AdIdStore and, when it is
 * non-empty, to preferences, then logs the stored user in; errors are only logged.
 */
package analytics

import android.content.Context
import android.text.TextUtils

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

import java.io.IOException
import analytics.SdkTools.AnalyticsHelper

import StringKeys.StringLookup.lookup

class AdIdFetcher(private val context: Context) {

/**
 * getAdvertisingIdInfo blocks, which is why AdIdStore.fetchAdvertisingId calls this on an IO
 * coroutine.
 */
fun fetch() {
var adInfo: AdvertisingIdClient.Info? = null
try {
adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
} catch (e: IOException) {
AppLog.log(lookup("",""))
} catch (e: GooglePlayServicesNotAvailableException) {
AppLog.log(lookup("",""))
} catch (e: Exception) {
AppLog.log(lookup("","") + e)
}

if (adInfo != null) {
AdIdStore.setAdvertisingId(adInfo.id)
AppLog.log(lookup("","") + AdIdStore.getAdvertisingId() + lookup("",""))
val adId = AdIdStore.getAdvertisingId()
if (!TextUtils.isEmpty(adId)) {
adId?.let {
PreferenceStore.getInstance().putString(
lookup("",""), it
)
}
}
// Login runs whenever info came back, even if the ID inside it was null or empty.
AnalyticsHelper.loginStoredUser()
}
}
}
