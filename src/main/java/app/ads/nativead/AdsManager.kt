/*
 * Acts as the ad provider that hands out only native ad slots, starts the Google Mobile Ads SDK
 * once, and turns paid-ad values into Firebase analytics events. initialize goes through
 * initializeSdk to MobileAds.initialize, whose callback runs onInitializationComplete. That
 * callback sets the shared isInitialized flag, which isReady reports, and then asks AdManager to
 * load ads. logAdRevenue is called from the native slot's paid-event handler. It logs each payment
 * and keeps a running total in PreferenceStore until that total reaches the reporting threshold.
 */
package app.ads.nativead

import android.app.Activity
import android.content.Context
import android.os.Bundle
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.PreferenceStore
import ad.core.AdProvider
import ad.core.AdSlot
import ad.display.AdManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import StringKeys.StringLookup

object AdsManager : AdProvider() {

    /**
     * Set to true only in the SDK initialization callback and never set back to false;
     * initializeSdk skips further initialize calls once it is set.
     */
    var isInitialized = false


    override fun initialize(
        activity: Activity,
        appKey: String
    ) {
        initializeSdk(activity)
    }

    override fun createBannerSlot(): AdSlot? {
        return null
    }

    override fun createInterstitialSlot(): AdSlot? {
        return null
    }

    override fun createRewardSlot(): AdSlot? {
        return null
    }


    /**
     * Every factory except this one returns null, so only native slots exist; each call builds a
     * fresh NativeAdLoader with its own state.
     */
    override fun createNativeSlot(): AdSlot? {
        return NativeAdLoader()
    }

    override fun createAppOpenSlot(): AdSlot? {
        return null
    }
    override fun isReady(): Boolean {

        return isInitialized
    }
    override fun destroy() {

    }

    fun initializeSdk(context: Context) {
        if (!isInitialized) {
            MobileAds.initialize(
                context
            ) { initializationStatus: InitializationStatus ->
                onInitializationComplete(
                    initializationStatus
                )
            }

        }
    }

    /**
     * Invoked from the MobileAds callback; the flag is raised before AdManager.loadReadyAds runs,
     * so any readiness check made during that load already sees true.
     */
    fun onInitializationComplete(initializationStatus: InitializationStatus) {
        isInitialized = true

        AppLog.log(
            StringLookup.decode("", "")
        )
        AdManager.loadReadyAds()
        AnalyticsHelper.trackDuration(
            StringLookup.decode("", "")
        )
    }

    fun logAdRevenue(adValue: AdValue) {
        val firebaseAnalytics = Firebase.analytics

        // Converts micros to currency units, e.g. valueMicros 2500 gives 0.0025.
        val revenue = adValue.valueMicros / 1000000.0


        val params = Bundle()
        params.putDouble(
            StringLookup.decode("", ""), revenue
        )
        params.putString(
            StringLookup.decode("", ""), StringLookup.decode("", "")
        )

        val precision: String
        val precisionType = adValue.precisionType
        // Each of the four precision codes gets its own label; any other code falls to the last
        // branch.
        precision = when (precisionType) {
            0 -> StringLookup.decode("", "")
            1 -> StringLookup.decode("", "")
            2 -> StringLookup.decode("", "")
            3 -> StringLookup.decode("", "")
            else -> StringLookup.decode("", "")
        }
        params.putString(
            StringLookup.decode("", ""), precision
        )
        firebaseAnalytics.logEvent(StringLookup.decode("", ""), params)

        val pss = PreferenceStore.getInstance()


        // Running total across calls, e.g. a stored 0.008 plus 0.0025 gives 0.0105, which reaches
        // 0.01 and is reported; a stored 0.005 plus 0.0025 gives 0.0075, which is saved and
        // reported on a later call.
        val totalIncome: Float =
            pss.getFloat(StringLookup.decode("", "")) + revenue.toFloat()

        if (totalIncome >= 0.01f) { // 每 0.01 上报一次
            val bundle = Bundle()
            bundle.putDouble(
                StringLookup.decode("", ""), totalIncome.toDouble()
            )
            bundle.putString(
                StringLookup.decode("", ""), StringLookup.decode("", "")
            )
            firebaseAnalytics.logEvent(StringLookup.decode("", ""), bundle)

            // Resets the accumulator after reporting, so a total is never sent twice.
            pss.putFloat(0f, StringLookup.decode("", ""))
        } else {
            pss.putFloat(
                totalIncome,
                StringLookup.decode("", "")
            )
        }
    }
}
