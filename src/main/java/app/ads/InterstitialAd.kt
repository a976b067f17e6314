package app.ads

import StringKeys.StringLookup
import ad.core.AdCallback
import ad.core.AdSlot
import ad.core.AdWebViewClient
import ad.core.InterstitialAdBase
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.SdkTools
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

/**
 * Interstitial ad for ironSource.
 *
 * Wraps the ironSource [InterstitialListener] callbacks into [AdCallback].
 * ironSource is a state-based SDK: check [isReady] then call [show].
 */
class InterstitialAd : InterstitialAdBase(), InterstitialListener {

    init {
        IronSource.setInterstitialListener(this)
    }

    override fun load(adId: String?, callback: AdCallback?) {
        this.slotId = adId
        this.callback = callback
        // Nothing to do when an ad is already available or a load is running
        if (isReady()) {
            AppLog.d(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        if (state == AdWebViewClient.LOADING) {
            AppLog.d(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        startExpiry()
        setState(AdWebViewClient.LOADING)
        loadStartTime = System.currentTimeMillis()

        val activity = AdSdkManager.activityRef.get()
        if (activity != null) {
            SdkTools.post {
                IronSource.loadInterstitial()
            }
            this.callback?.onAdReady()
        } else {
            cancelExpiry()
            this.callback?.onAdLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun show(adId: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            callback?.onAdLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun reload() {
        load(slotId, callback)
    }

    override fun isReady(): Boolean {
        return IronSource.isInterstitialReady().also { ready ->
            if (ready) setState(AdWebViewClient.LOADED)
        }
    }

    // ── InterstitialListener Callbacks ───────────────────────────────────

    override fun onInterstitialAdReady() {
        cancelExpiry()
        setState(AdWebViewClient.LOADED)
        callback?.onAdLoaded(this, AdSlot.toSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
        cancelExpiry()
        setState(AdWebViewClient.IDLE)
        callback?.onAdLoadFailed(
            error?.errorCode,
            error?.errorMessage,
            AdSlot.toSeconds(System.currentTimeMillis() - loadStartTime)
        )
    }

    override fun onInterstitialAdOpened() {
        cancelExpiry()
    }

    override fun onInterstitialAdShowSucceeded() {
        cancelExpiry()
        callback?.onAdOpened(StringLookup.decode("", ""))
    }

    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        cancelExpiry()
        setState(AdWebViewClient.IDLE)
        callback?.onAdLoadFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onInterstitialAdClicked() {
        callback?.onAdClicked(StringLookup.decode("", ""))
    }

    override fun onInterstitialAdClosed() {
        cancelExpiry()
        setState(AdWebViewClient.IDLE)
        callback?.onAdEnded(StringLookup.decode("", ""))
        callback?.onAdClosed(true, StringLookup.decode("", ""))
    }
}
