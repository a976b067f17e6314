package app.ads

import StringKeys.StringLookup
import ad.core.AdCallback
import ad.core.AdSlot
import ad.core.AdWebViewClient
import ad.core.RewardedAdBase
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.SdkTools
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

/**
 * Rewarded Video ad for ironSource.
 *
 * Wraps the ironSource [RewardedVideoListener] callbacks into [AdCallback].
 */
class RewardedVideoAd : RewardedAdBase(), RewardedVideoListener {

    var rewarded = false

    init {
        IronSource.setRewardedVideoListener(this)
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
                IronSource.loadRewardedVideo()
            }
            this.callback?.onAdReady()
        } else {
            cancelExpiry()
            this.callback?.onAdLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun show(adId: String) {
        if (isReady()) {
            IronSource.showRewardedVideo()
        } else {
            callback?.onAdLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun reload() {
        load(slotId, callback)
    }

    override fun isReady(): Boolean {
        return IronSource.isRewardedVideoAvailable().also { ready ->
            if (ready) setState(AdWebViewClient.LOADED)
        }
    }

    // ── RewardedVideoListener Callbacks ──────────────────────────────────

    override fun onRewardedVideoAdOpened() {
        cancelExpiry()
        callback?.onAdOpened(StringLookup.decode("", ""))
        loadStartTime = System.currentTimeMillis()
    }

    override fun onRewardedVideoAdClosed() {
        cancelExpiry()
        callback?.onAdClosed(rewarded, StringLookup.decode("", ""))
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        if (available) {
            cancelExpiry()
            setState(AdWebViewClient.LOADED)
            callback?.onAdLoaded(this, AdSlot.toSeconds(System.currentTimeMillis() - loadStartTime))
        }
    }

    override fun onRewardedVideoAdStarted() {
        // RewardedVideo started playback
    }

    override fun onRewardedVideoAdEnded() {
        callback?.onAdEnded(StringLookup.decode("", ""))
    }

    override fun onRewardedVideoAdRewarded(placement: Placement?) {
        // User earned the reward
        rewarded = true
    }

    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        cancelExpiry()
        setState(AdWebViewClient.IDLE)
        callback?.onAdLoadFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onRewardedVideoAdClicked(placement: Placement?) {
        callback?.onAdClicked(StringLookup.decode("", ""))
    }
}
