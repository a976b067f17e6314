/*
 * A singleton provider that wires the IronSource mediation SDK into the app's ad layer. initialize
 * sets the user id and an impression listener, starts the SDK for rewarded, interstitial and
 * banner units, and initializes the ad-quality SDK. Completion arrives through start, which marks
 * the provider ready and asks AdManager to load the ads that are ready. Each impression is logged,
 * mapped to an integer ad type, sent to AnalyticsHelper and Firebase, and its revenue is added to
 * a total in PreferenceStore until that total reaches 0.01. The slot factories return this
 * package's slot classes for interstitial, reward and banner, and null for app-open and native.
 */
package app.ads

import StringKeys.StringLookup
import ad.core.AdProvider
import ad.core.AdSlot
import ad.display.AdManager
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.PreferenceStore
import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData

object IronSourceAds : AdProvider() {

    /**
     * Set only by start, from the SDK's init-complete callback; initialize skips its setup only
     * after that has happened.
     */
    private var initialized = false

    override fun initialize(activity: Activity, appKey: String) {
        if (!initialized) {
            // The device's advertiser id becomes the IronSource user id, and it is set before init
            // is called.
            IronSource.setUserId(IronSource.getAdvertiserId(activity))
            // Registered before init, so every impression the SDK reports reaches
            // onImpressionData.
            IronSource.addImpressionDataListener { impressionData -> onImpressionData(impressionData) }
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true)

            // The lambda is the init-complete callback, so start runs only after the SDK finishes;
            // only the three listed ad units are initialized.
            IronSource.init(
                activity,
                appKey,
                { start() },
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER
            )
            IronSource.shouldTrackNetworkState(activity, true)

            val testMode = false
            // The ad-quality SDK gets test mode off and an AdQualityListener that only logs the
            // result.
            val isAdQualityConfig = ISAdQualityConfig.Builder().run {
                setTestMode(testMode)
                setAdQualityInitListener(AdQualityListener())
                build()
            }
            IronSourceAdQuality.getInstance().initialize(activity, appKey, isAdQualityConfig)

        }
    }

    override fun createInterstitialSlot(): AdSlot {
        return InterstitialAd()
    }

    override fun createRewardSlot(): AdSlot {
        return RewardedVideoAd()
    }

    override fun createAppOpenSlot(): AdSlot? {
        return null
    }

    override fun createNativeSlot(): AdSlot? {
        return null
    }

    override fun createBannerSlot(): AdSlot {
        return BannerAd()
    }

    /**
     * Reports SDK init completion only; the ad-quality SDK's outcome does not affect it.
     */
    override fun isReady(): Boolean {
        return initialized
    }

    override fun destroy() {}

    fun start() {
        initialized = true
        AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
        // Slot loading is triggered here, once the SDK is known to be initialized.
        AdManager.loadReadyAds()
        AnalyticsHelper.trackDuration(StringLookup.decode("", ""))
    }

    private fun onImpressionData(impressionData: ImpressionData) {
        // Revenue is scaled by 1000 for the log line and for AnalyticsHelper, with a null revenue
        // counted as 0.0; e.g. 0.0025 becomes 2.5.
        AppLog.log(StringLookup.decode("", "") + impressionData.adUnit + StringLookup.decode("", "") + impressionData.instanceName + StringLookup.decode("", "") + impressionData.adNetwork + StringLookup.decode("", "") + (impressionData.revenue ?: 0.0) * 1000)

        // The ad unit string picks an integer type; two branches both give 1, and any unit that
        // matches no branch gives 0.
        val adType: Int = when (impressionData.adUnit) {
            StringLookup.decode("", "") -> {
                3
            }

            StringLookup.decode("", "") -> {
                1
            }

            StringLookup.decode("", "") -> {
                2
            }

            StringLookup.decode("", "") -> {
                1
            }

            StringLookup.decode("", "") -> {
                6
            }

            else -> 0
        }
        AnalyticsHelper.trackValueEvent(
            (impressionData.revenue ?: 0.0) * 1000,
            adType,
            impressionData.adNetwork ?: StringLookup.decode("", ""),
            StringLookup.decode("", "")
        )

        with(Firebase.analytics) {

            // Firebase gets the raw revenue, not the value scaled by 1000 that AnalyticsHelper
            // receives.
            val revenue = impressionData.revenue ?: 0.0

            // Create a Bundle for the ad impression event
            val adImpressionBundle = Bundle().apply {
                putString(StringLookup.decode("", ""), StringLookup.decode("", ""))
                putString(
                    StringLookup.decode("", ""),
                    impressionData.adNetwork ?: StringLookup.decode("", "")
                )
                putString(
                    StringLookup.decode("", ""),
                    impressionData.adUnit ?: StringLookup.decode("", "")
                )
                putString(
                    StringLookup.decode("", ""),
                    impressionData.instanceName ?: StringLookup.decode("", "")
                )
                putString(StringLookup.decode("", ""), StringLookup.decode("", ""))
                putDouble(
                    StringLookup.decode("", ""),
                    revenue
                )
            }
            // The same bundle is passed to two logEvent calls.
            logEvent(

                StringLookup.decode("", ""),
                adImpressionBundle

            )
            logEvent(StringLookup.decode("", ""), adImpressionBundle)
            val value = PreferenceStore.getInstance()

            // Accumulated revenue is reported once it reaches 0.01, then reset
            val oldValue = value.getFloat(StringLookup.decode("", ""))
            // The total is kept as a Float. For example, a stored 0.004 plus revenue 0.007 gives
            // 0.011, which is at least 0.01, so 0.011 is logged and 0.0 is stored. A stored 0.004
            // plus 0.003 gives 0.007, which is stored and carried to the next impression.
            var newPut = oldValue + revenue.toFloat()
            if (newPut >= 0.01f) {
                val bundle = Bundle().apply {
                    putDouble(StringLookup.decode("", ""), newPut.toDouble())
                    putString(StringLookup.decode("", ""), StringLookup.decode("", ""))
                }
                logEvent(StringLookup.decode("", ""), bundle)
                newPut = 0.0f
                PreferenceStore.getInstance().putFloat(
                    newPut,
                    StringLookup.decode("", "")
                )
            } else {
                PreferenceStore.getInstance().putFloat(
                    newPut,
                    StringLookup.decode("", "")
                )
            }
        }

    }

    /**
     * Both callbacks only write a log line; neither one changes initialized or starts loading ads.
     */
    class AdQualityListener : ISAdQualityInitListener {
        override fun adQualitySdkInitSuccess() {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
        }

        override fun adQualitySdkInitFailed(error: ISAdQualityInitError, message: String) {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", "") + error)
        }
    }
}
