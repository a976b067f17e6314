/*
 * An AdSlot for app open ads. load requests an ad for the placement id with the activity from
 * AdSdkManager.activityRef, then stores the ad and its load time and reports elapsed seconds to
 * the listener. show attaches a full-screen callback that forwards clicks, impressions, dismissals
 * and show failures to the callback saved during load, and then displays the ad. A dismissal or a
 * show failure clears the stored ad, so each loaded ad shows at most once and isReady stays false
 * until the next load. preload does nothing here.
 */
package app.ads.nativead

import ad.core.AdCallback
import ad.core.AdSlot
import ad.display.AdSdkManager
import analytics.AdEvents
import analytics.SdkTools.AnalyticsHelper
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenManager : AdSlot() {

    private var appOpenAd: AppOpenAd? = null
    private var loadTime: Long = 0L

    override fun show(placementId: String) {
        val activity = AdSdkManager.activityRef.get()
        // Returns silently with no callback when there is no activity or no usable ad.
        if (activity == null || !isReady()) return

        // The callback is attached on every show, so its events carry the placementId given to
        // that call.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                callback?.onClicked(placementId)
            }

            override fun onAdDismissedFullScreenContent() {
                // Clearing the ad makes isReady false until another load completes.
                appOpenAd = null
                callback?.onClosed(true, placementId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                callback?.onShowFailed(adError.code, adError.message, placementId)
            }

            override fun onAdImpression() {
                callback?.onShown(placementId)
            }

            // Impressions are reported from onAdImpression instead.
            override fun onAdShowedFullScreenContent() {}
        }

        appOpenAd?.show(activity)
    }

    // A loaded app open ad is considered usable for four hours.
    override fun isReady(): Boolean {
        // 4 * 3_600_000 is 14,400,000 ms. An ad loaded 3h59m ago is still ready, but after exactly
        // four hours it is not.
        return appOpenAd != null && (Date().time - loadTime < 4 * 3_600_000L)
    }

    override fun load(placementId: String?, listener: AdCallback?) {
        // A null or empty id calls onShowFailed without arguments, tracks a load-fail event and
        // returns without loading.
        if (TextUtils.isEmpty(placementId)) {
            listener?.onShowFailed()
            AnalyticsHelper.trackSplashAdEvent(
                AdEvents.LOAD_FAIL,
                timer = 999999,
                entry = StringKeys.StringLookup.decode("", "")
            )
            return
        }
        // Set before the activity check, so it is updated even when the load cannot start.
        loadStartTime = System.currentTimeMillis()
        val activity = AdSdkManager.activityRef.get()
        if (activity != null) {
            // The slot id and callback are saved only when an activity exists; the else branch
            // leaves the earlier callback in place.
            slotId = placementId
            callback = listener
            val request: AdRequest = AdRequest.Builder().build()
            AppOpenAd.load(
                activity,
                placementId!!,
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        // Scales the paid value; for example, 2500 micros / 1,000,000 gives
                        // 0.0025, and times 1000 gives 2.5.
                        appOpenAd?.setOnPaidEventListener { adValue: AdValue ->
                            AnalyticsHelper.trackValueEvent(
                                adValue.valueMicros / 1000000.0 * 1000,
                                4,
                                StringKeys.StringLookup.decode("", ""),
                                StringKeys.StringLookup.decode("", "")
                            )
                            AdsManager.logAdRevenue(adValue)
                        }
                        // Uses the same Date clock that isReady compares against.
                        loadTime = Date().time
                        listener?.onAdLoaded(
                            this@AppOpenManager, toSeconds(
                                System.currentTimeMillis() - loadStartTime
                            )
                        )
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        listener?.onLoadFailed(
                            loadAdError.code, loadAdError.message, toSeconds(
                                System.currentTimeMillis() - loadStartTime
                            )
                        )
                    }
                })
            // AppOpenAd.load returns before its callback runs, so this normally fires before
            // onAdLoaded or onAdFailedToLoad.
            listener?.onLoadStarted()
        } else {
            // Unlike the callback path, this failure carries no elapsed time.
            listener?.onLoadFailed(999999, StringKeys.StringLookup.decode("", ""))
        }
    }

    override fun preload() {}
}
