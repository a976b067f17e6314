/*
 * Registers an ad provider that offers only interstitial slots, each backed by a new
 * WeightedAdSelector. Every other slot type returns null.
 */
package app.ad.config

import ad.core.AdProvider
import ad.core.AdSlot
import ad.display.AdManager
import android.app.Activity

object AdLauncher : AdProvider() {

    private var initialized = false

    override fun initialize(activity: Activity, appKey: String) {
        AdConfigManager.fetchConfig()

        // Set right after the asynchronous fetch starts, so isReady is true before any config has
        // arrived.
        initialized = true
        AdManager.loadReadyAds()

    }


    override fun isReady(): Boolean {
        return initialized
    }


    override fun createInterstitialSlot(): AdSlot {
        return WeightedAdSelector()
    }

    override fun createBannerSlot(): AdSlot? {
        return null
    }

    override fun createNativeSlot(): AdSlot? {
        return null
    }

    override fun createRewardSlot(): AdSlot? {
        return null
    }

    override fun createAppOpenSlot(): AdSlot? {
        return null
    }

    override fun destroy() {

    }


}
