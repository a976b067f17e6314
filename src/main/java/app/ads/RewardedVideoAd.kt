/*
 * Adapts ironSource's rewarded-video API to the app's AdSlot lifecycle, with the same load, show
 * and readiness flow as the interstitial slot. Availability, not a ready event, completes a load.
 * During a show, the rewarded flag is cleared when the ad opens, set by the reward callback and
 * reported when the ad closes, so onClosed reflects whether the reward arrived within that window.
 */
package app.ads

import StringKeys.StringLookup
import ad.core.AdCallback
import ad.core.AdSlot
import ad.core.AdSlotState
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.HandlerHolder
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

/**
 * Rewarded Video ad for ironSource.
 *
 * Wraps the ironSource [RewardedVideoListener] callbacks into [AdCallback].
 */
class RewardedVideoAd : AdSlot(), RewardedVideoListener {

    /**
     * Only meaningful between open and close; a reward that arrives after close is not reported to
     * that onClosed call.
     */
    var rewarded = false

    init {
        IronSource.setRewardedVideoListener(this)
    }

    /**
     * The id and callback are stored before the early returns, so later availability callbacks
     * reach the newest callback.
     */
    override fun load(adId: String?, callback: AdCallback?) {
        this.slotId = adId
        this.callback = callback
        // Nothing to do when an ad is already available or a load is running
        if (isReady()) {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        if (state == AdSlotState.LOADING) {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        startExpiry()
        state = AdSlotState.LOADING
        loadStartTime = System.currentTimeMillis()

        // Without a live activity the slot reverts to IDLE and fails synchronously; otherwise the
        // SDK call is posted and onLoadStarted fires first.
        val activity = AdSdkManager.activityRef.get()
        if (activity != null) {
            HandlerHolder.post {
                IronSource.loadRewardedVideo()
            }
            this.callback?.onLoadStarted()
        } else {
            cancelExpiry()
            state = AdSlotState.IDLE
            this.callback?.onLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    /**
     * adId is not used here.
     */
    override fun show(adId: String) {
        if (isReady()) {
            IronSource.showRewardedVideo()
        } else {
            callback?.onLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun preload() {
        load(slotId, callback)
    }

    /**
     * A true result promotes the state to LOADED, and a false result leaves it unchanged.
     */
    override fun isReady(): Boolean {
        return IronSource.isRewardedVideoAvailable().also { ready ->
            if (ready) state = AdSlotState.LOADED
        }
    }

    // ── RewardedVideoListener Callbacks ──────────────────────────────────

    override fun onRewardedVideoAdOpened() {
        cancelExpiry()
        rewarded = false
        callback?.onShown(StringLookup.decode("", ""))
        // From here on, loadStartTime counts from the show, so any later availability callback
        // measures its duration from this moment.
        loadStartTime = System.currentTimeMillis()
    }

    /**
     * The state is not changed here, and the reward result comes from the flag set during this
     * show.
     */
    override fun onRewardedVideoAdClosed() {
        cancelExpiry()
        callback?.onClosed(rewarded, StringLookup.decode("", ""))
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        // A false availability is ignored; only a true value completes a pending load.
        if (available) {
            cancelExpiry()
            state = AdSlotState.LOADED
            callback?.onAdLoaded(this, toSeconds(System.currentTimeMillis() - loadStartTime))
        }
    }

    override fun onRewardedVideoAdStarted() {
        // RewardedVideo started playback
    }

    override fun onRewardedVideoAdEnded() {
        callback?.onVideoEnded(StringLookup.decode("", ""))
    }

    override fun onRewardedVideoAdRewarded(placement: Placement?) {
        // User earned the reward
        rewarded = true
    }

    /**
     * A show failure is reported through onLoadFailed without a duration, and IDLE allows a fresh
     * load.
     */
    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        cancelExpiry()
        state = AdSlotState.IDLE
        callback?.onLoadFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onRewardedVideoAdClicked(placement: Placement?) {
        callback?.onClicked(StringLookup.decode("", ""))
    }
}
