/*
 * Coordinates one ad placement from loading to showing. loadAd looks up the configured network's
 * provider in AdRegistry, asks it for a slot matching adPlace, and loads that slot through an
 * AdEventRelay that wraps the caller's callback. show either displays a ready slot or starts a
 * five-second LoadTimeoutTimer and preloads. If the timer finishes without being cancelled, it
 * clears loading, sets timedOut and reports a show failure to the stored listener. Without a prior
 * loadAd, adSlot is null, so show only starts the timer.
 */
package ad.core

import ad.display.AdRegistry
import ad.display.AdSdkManager
import analytics.AppLog
import analytics.HandlerHolder
import android.os.CountDownTimer
import com.example.ad_lib.sdk.bean.AdConfigBean

class AdController(val adPlace: String, var placeId: String, val config: AdConfigBean?) {
    var listener: AdCallback? = null
    var adSlot: AdSlot? = null
    /**
     * Set from loadAd's flag and set true while show waits for a slot. It is cleared when the slot
     * shows or when the timeout fires.
     */
    var loading = false
    var retryCount: Double = 0.0
    var timeoutTimer: LoadTimeoutTimer? = null

    /**
     * Set by LoadTimeoutTimer.onFinish and reset by each startTimeout.
     */
    var timedOut = false

    /**
     * False while no slot has been created.
     */
    fun isSlotReady(): Boolean = adSlot?.isReady() == true

    fun startLoad() {
        // Builds the timer on HandlerHolder's thread, because CountDownTimer delivers its
        // callbacks through a Handler tied to the creating thread's Looper.
        HandlerHolder.post { startTimeout() }
    }

    /**
     * The loaded flag picks the failure path: true reports onShowFailed with placeId, false
     * reports onLoadFailed.
     */
    fun loadAd(callback: AdCallback, loaded: Boolean) {
        loading = loaded
        listener = callback
        // A null config and a null business both take this first failure branch.
        val adNetwork = config?.business
        if (adNetwork == null) {
            if (loaded) {
                callback.onShowFailed(
                    999999,
                    StringKeys.StringLookup.decode("", ""),
                    placeId
                )
            } else {
                callback.onLoadFailed(999999, StringKeys.StringLookup.decode("", ""))
            }
            AppLog.log(StringKeys.StringLookup.decode("", ""))
            return
        }
        val position = config?.adPosition
        // A network name with no registered adapter is reported with that name appended to the
        // message.
        val adProvider = AdRegistry.getBusinessAdapters().get(adNetwork)
        if (adProvider == null) {
            if (loaded) {
                callback.onShowFailed(
                    999999,
                    StringKeys.StringLookup.decode("", "")
                            + adNetwork, placeId
                )
            } else {
                callback.onLoadFailed(
                    999999,
                    StringKeys.StringLookup.decode("", "")
                            + adNetwork
                )
            }
            AppLog.log(StringKeys.StringLookup.decode("", "") + adNetwork)
            return
        }
        // forName can return null, and then the load below is skipped and no callback fires.
        adSlot = adProvider.forName(adPlace)
        // The relay receives the network name and this controller, so slot events pass through it
        // before they reach callback.
        val bannerCallback: AdCallback = AdEventRelay(adNetwork, this, callback)
        adSlot?.load(position!!, bannerCallback)
    }

    // Shows the slot if it is ready, otherwise starts the load timeout and preloads.
    fun show(placeId: String) {
        // Stored so that a later timeout reports the id from the most recent show call.
        this.placeId = placeId
        if (isSlotReady()) {
            loading = false
            // Stops a pending timeout from reporting a failure after a successful show.
            timeoutTimer?.cancel()
            adSlot?.show(placeId)
        } else {
            // startLoad only posts the work, so the countdown actually starts after loading is set
            // and preload is requested.
            startLoad()
            loading = true
            adSlot?.preload()
        }
    }


    fun cancelTimeout() {
      timeoutTimer?.cancel()
    }

    /**
     * Cancels any earlier countdown, so only one is active and each call gives a fresh five-second
     * window.
     */
    fun startTimeout() {
        timedOut = false
        timeoutTimer?.cancel()
        timeoutTimer = LoadTimeoutTimer(this)
        timeoutTimer!!.start()
    }


    /**
     * Runs for 5000 ms with 1000 ms ticks; the ticks are ignored and only onFinish acts.
     */
    class LoadTimeoutTimer(private val controller: AdController) : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {
            controller.loading = false
            controller.timedOut = true
            controller.listener?.onShowFailed(
                999999,
                StringKeys.StringLookup.decode("", ""),
                controller.placeId
            )
            AdSdkManager.showLoadingDialog()
        }
    }
}
