/*
 * Manages a single IronSource banner as an ad slot. load creates a banner layout on the current
 * activity, attaches a listener, and posts the SDK load to a handler. A successful load marks the
 * slot loaded, reports the elapsed time through the callback and immediately calls show. show
 * attaches the layout to the activity's content view on the UI thread, at the bottom or top
 * depending on the registry's last ad id. The fields loaded and bannerLayout, the inherited state
 * and the expiry timer tie the steps together, so load must run before show; destroy releases the
 * layout and returns the slot to IDLE.
 */
package app.ads

import StringKeys.StringLookup
import ad.core.AdCallback
import ad.core.AdSlot
import ad.core.AdSlotState
import ad.display.AdSdkManager
import ad.display.AdRegistry
import analytics.AppLog
import analytics.HandlerHolder
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

class BannerAd : AdSlot() {
    private var bannerLayout: IronSourceBannerLayout? = null
    private var loaded = false
    private var container: ViewGroup? = null

    /**
     * Readiness needs both a layout and a completed load; when both hold, the check also forces
     * state to LOADED as a side effect.
     */
    override fun isReady(): Boolean {
        val result = bannerLayout != null && loaded
        return if (result) {
            state = AdSlotState.LOADED
            true
        } else false
    }

    override fun load(id: String?, adCallback: AdCallback?) {
        slotId = id
        callback = adCallback
        // An already ready banner or a load in flight ends the call early, so repeated load calls
        // don't create extra layouts; the id and callback are still replaced first.
        if (isReady()) {
            AppLog.log(StringLookup.decode("", ""))
            return
        } else if (state == AdSlotState.LOADING) {
            AppLog.log(StringLookup.decode("", ""))
            return
        }
        // The expiry timer starts before state becomes LOADING, and the load-success and
        // load-failure listener callbacks both cancel it.
        startExpiry()
        state = AdSlotState.LOADING
        loadStartTime = System.currentTimeMillis()
        val showActivity = AdSdkManager.activityRef.get()
        // With no live activity no banner can be created, so the slot drops back to IDLE and the
        // callback is not told.
        if (showActivity != null) {
            val layout = IronSource.createBanner(
                showActivity,
                ISBannerSize.BANNER
            )
            if (layout != null) {
                bannerLayout = layout
                layout.bannerListener = object : BannerListener {
                    override fun onBannerAdLoaded() {
                        loaded = true
                        cancelExpiry()
                        state = AdSlotState.LOADED
                        // The load time reported is the span since loadStartTime passed through
                        // toSeconds, e.g. a load taking 2500 ms; loadStartTime is then reset so
                        // later measurements start from the load.
                        adCallback?.onAdLoaded(
                            this@BannerAd,
                            toSeconds(
                                System.currentTimeMillis() - loadStartTime
                            )
                        )
                        loadStartTime = System.currentTimeMillis()
                        // Automatically show the banner after a successful load
                        show(StringLookup.decode("", ""))
                    }

                    override fun onBannerAdLoadFailed(error: IronSourceError) {
                        loaded = false
                        cancelExpiry()
                        state = AdSlotState.IDLE
                        // SDK load failures pass the SDK error code with 4f, while a failed layout
                        // creation below passes a null code with 5f.
                        adCallback?.onLoadFailed(error.errorCode, error.errorMessage, 4f)
                        loadStartTime = System.currentTimeMillis()
                    }

                    override fun onBannerAdClicked() {
                        adCallback?.onClicked(StringLookup.decode("", ""))
                    }

                    override fun onBannerAdScreenPresented() {
                        adCallback?.onShown(StringLookup.decode("", ""))
                    }

                    override fun onBannerAdScreenDismissed() {
                    }

                    // Leaving the application is handled as a close: loaded is cleared, so isReady
                    // turns false and the next load call can start a fresh request.
                    override fun onBannerAdLeftApplication() {
                        loaded = false
                        state = AdSlotState.IDLE
                        adCallback?.onClosed(false, StringLookup.decode("", ""))
                    }
                }
                // The load is posted through HandlerHolder rather than called inline, and the
                // lambda reads the bannerLayout field when it runs.
                HandlerHolder.post { IronSource.loadBanner(bannerLayout) }

                adCallback?.onLoadStarted()
            } else {
                adCallback?.onLoadFailed(null, StringLookup.decode("", ""), 5f)
            }
        } else {
            cancelExpiry()
            state = AdSlotState.IDLE
        }
    }

    override fun show(placement: String) {
        // Nothing happens while the registry is inactive, when there is no activity, or when the
        // banner isn't ready.
        if (!AdRegistry.isActive()) return

        val activity = AdSdkManager.activityRef.get()
        if (activity != null && isReady()) {
            // Store the container for potential later use
            container = activity.findViewById(android.R.id.content)
            container?.let { rootView ->
                rootView.post {
                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // A last ad id of 0 pins the banner to the bottom; any other value pins it
                        // to the top.
                        gravity = if (AdRegistry.getLastAdId() == 0) Gravity.BOTTOM else Gravity.TOP
                    }
                    bannerLayout?.layoutParams = layoutParams
                    bannerLayout?.setBackgroundColor(Color.WHITE)

                    // Add banner to the view hierarchy
                    if (bannerLayout?.parent == null) {
                        container?.addView(bannerLayout)
                        callback?.onShown(placement)
                    }
                }
            }
        }
    }

    /**
     * Reuses the slot id and callback stored by the last load call.
     */
    override fun preload() {
        load(slotId, callback)
    }

    /**
     * Does nothing when no layout exists; otherwise it destroys the banner in the SDK, detaches it
     * from the stored container, and clears the field so the next load builds a new layout.
     */
    fun destroy() {
        bannerLayout?.let { banner ->
            loaded = false
            IronSource.destroyBanner(banner)
            container?.removeView(banner)
            state = AdSlotState.IDLE
            bannerLayout = null
            callback?.onClosed(false, null)
        }
    }
}
