/*
 * Adapts ironSource's SDK-wide interstitial API to the app's AdSlot lifecycle. load starts an
 * expiry timer, marks the slot LOADING and posts the SDK load through HandlerHolder. The listener
 * callbacks then cancel the timer, set the state and forward the results to the stored AdCallback.
 * The instance registers itself as the SDK's interstitial listener when constructed. isReady asks
 * the SDK directly, so load, show and preload follow the SDK's availability rather than only the
 * slot's own state.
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
import com.ironsource.mediationsdk.sdk.InterstitialListener

/**
 * Interstitial ad for ironSource.
 *
 * Wraps the ironSource [InterstitialListener] callbacks into [AdCallback].
 * ironSource is a state-based SDK: check [isReady] then call [show].
 */
class InterstitialAd : AdSlot(), InterstitialListener {

    init {
        IronSource.setInterstitialListener(this)
    }

    /**
     * The id and callback are stored before the early returns, so SDK callbacks report to the
     * newest callback even when no new load starts.
     */
    override fun load(adId: String?, callback: AdCallback?) {
        this.slotId = adId
        this.callback = callback
        // Nothing to do when an ad is already available or a load is running
        if (isReady()) {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        // A load already in flight keeps its timer and start time, and a second call only logs.
        if (state == AdSlotState.LOADING) {
            AppLog.log(AppLog.defaultTag, StringLookup.decode("", ""))
            return
        }

        // Every outcome below or in the listener callbacks cancels this timer.
        startExpiry()
        state = AdSlotState.LOADING
        loadStartTime = System.currentTimeMillis()

        // Without a live activity the slot goes back to IDLE at once and reports the failure
        // synchronously, without calling the SDK.
        val activity = AdSdkManager.activityRef.get()
        if (activity != null) {
            // The SDK load runs later on the handler, so onLoadStarted fires before the load
            // itself begins.
            HandlerHolder.post {
                IronSource.loadInterstitial()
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
            IronSource.showInterstitial()
        } else {
            callback?.onLoadFailed(999999, StringLookup.decode("", ""))
        }
    }

    override fun preload() {
        load(slotId, callback)
    }

    /**
     * A true result sets LOADED, but a false result never lowers the state.
     */
    override fun isReady(): Boolean {
        return IronSource.isInterstitialReady().also { ready ->
            if (ready) state = AdSlotState.LOADED
        }
    }

    // ── InterstitialListener Callbacks ───────────────────────────────────

    override fun onInterstitialAdReady() {
        cancelExpiry()
        state = AdSlotState.LOADED
        // Elapsed milliseconds since load started, for example 2500, pass through toSeconds.
        callback?.onAdLoaded(this, toSeconds(System.currentTimeMillis() - loadStartTime))
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
        cancelExpiry()
        state = AdSlotState.IDLE
        callback?.onLoadFailed(
            error?.errorCode,
            error?.errorMessage,
            toSeconds(System.currentTimeMillis() - loadStartTime)
        )
    }

    override fun onInterstitialAdOpened() {
        cancelExpiry()
    }

    override fun onInterstitialAdShowSucceeded() {
        cancelExpiry()
        callback?.onShown(StringLookup.decode("", ""))
    }

    /**
     * A show failure is reported through onLoadFailed without a duration, and IDLE lets the next
     * load start.
     */
    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        cancelExpiry()
        state = AdSlotState.IDLE
        callback?.onLoadFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onInterstitialAdClicked() {
        callback?.onClicked(StringLookup.decode("", ""))
    }

    /**
     * The slot resets to IDLE first, and video end is reported before close; close always passes
     * true.
     */
    override fun onInterstitialAdClosed() {
        cancelExpiry()
        state = AdSlotState.IDLE
        callback?.onVideoEnded(StringLookup.decode("", ""))
        callback?.onClosed(true, StringLookup.decode("", ""))
    }
}
