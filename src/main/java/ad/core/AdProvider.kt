/*
 * Base for ad network providers. Subclasses create a slot for each ad format and handle SDK
 * initialization, readiness and teardown. forName picks the factory method by placement-type name,
 * which is how AdController.loadAd obtains its slot.
 */
package ad.core

import android.app.Activity

abstract class AdProvider {
    abstract fun createBannerSlot(): AdSlot?
    abstract fun createNativeSlot(): AdSlot?
    abstract fun createRewardSlot(): AdSlot?
    abstract fun createAppOpenSlot(): AdSlot?
    abstract fun createInterstitialSlot(): AdSlot?
    abstract fun initialize(activity: Activity, appKey: String)
    abstract fun isReady(): Boolean

    abstract fun destroy()

    fun forName(name: String): AdSlot? {
        return when (name) {
            StringKeys.StringLookup.decode("", "") -> createRewardSlot()
            StringKeys.StringLookup.decode("", "") -> createAppOpenSlot()
            StringKeys.StringLookup.decode("", "") -> createInterstitialSlot()
            // This name tears the provider down through destroy and returns no slot, so the caller
            // has nothing to load.
            StringKeys.StringLookup.decode("", "") -> {
                destroy()
                null
            }
            StringKeys.StringLookup.decode("", "") -> createBannerSlot()
            StringKeys.StringLookup.decode("", "") -> createNativeSlot()
            else -> null
        }
    }
}
