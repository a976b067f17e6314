/*
 * Relays ad lifecycle callbacks from an ad slot to an optional listener while keeping the owning
 * AdController's state in step. Each callback logs the tag, place and slot id, then forwards to
 * the listener, mostly passing the controller's placeId instead of the received one. Successful
 * loads reset the retry counter, store the slot and show it if a request is still pending. Failed
 * loads notify AdSdkManager's callback and schedule a delayed preload on the shared handler, while
 * closing or a show failure cancels the timeout timer and preloads the next ad.
 */
package ad.core

import ad.display.AdSdkManager
import ad.display.CodeMap
import analytics.AdEvents
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import StringKeys.StringLookup as StringCipher

class AdEventRelay(
    val tag: String,
    val slot: AdController,
    val listener: AdCallback?
) : AdCallback {
    override fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+this.slot.adPlace+" "+this.slot.adSlot?.slotId+StringCipher.decode("", "")+loadSeconds+StringCipher.decode("", "")}")
        // Resetting the counter makes the next failure chain start again at a 2 second delay.
        this.slot.retryCount = 0.0
        this.slot.adSlot = slot
        listener?.onAdLoaded(slot, loadSeconds)
        // Shows only when a show request is still pending and its timeout has not fired; otherwise
        // the loaded slot stays stored in the controller for a later show.
        if (this.slot.loading && !this.slot.timedOut) {
            this.slot.show(this.slot.placeId)
        }
    }

    override fun onShowFailed(code: Int?, message: String?, placeId: String?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+slot.adPlace+" "+slot.adSlot?.slotId+StringCipher.decode("", "") +code+StringCipher.decode("", "")+message}")
        slot.timeoutTimer?.cancel()
        // Preloading here keeps an ad ready for the next show request after this one failed.
        slot.adSlot?.preload()
        this.listener?.onShowFailed(placeId = this.slot.placeId)
    }


    override fun onLoadStarted() {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.adPlace} ${this.slot.adSlot?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onLoadStarted()
    }

    override fun onVideoEnded(placeId: String?) {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.adPlace} ${this.slot.adSlot?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onVideoEnded(this.slot.placeId)
    }

    override fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float?) {
        AppLog.log("$tag ${slot.adPlace} ${slot.adSlot?.slotId}" + StringCipher.decode("", "") + code + StringCipher.decode("", "") + message)
        // Only a pending show request reaches the app callback and closes the loading dialog; the
        // branches compare placeId with decoded keys, and a placeId matching none of them still
        // clears loading.
        if (slot.loading) {
            if (StringCipher.decode("", "") == this.slot.placeId) {
                AdSdkManager.callBack?.onBannerShowFail(message.orEmpty())
                AdSdkManager.postDismissLoadingDialog()
            } else if (StringCipher.decode("", "") == this.slot.placeId) {
                AdSdkManager.callBack?.onRewardVideoShowFail(
                    message.orEmpty(),
                    CodeMap.codeOf(slot.adPlace)
                )
                AdSdkManager.postDismissLoadingDialog()
                AnalyticsHelper.trackRewardAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999,message)

            } else if (StringCipher.decode("", "") == this.slot.placeId) {
                AdSdkManager.callBack?.onInterstitialShowFail(
                    message.orEmpty(),
                    CodeMap.codeOf(slot.adPlace)
                )
                AdSdkManager.postDismissLoadingDialog()
                AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999,message)

            }
            slot.loading = false
        }
        // Example: after the third failure retryCount is 3.0, so the delay is 2^3 = 8000 ms; from
        // the sixth failure on, min keeps the exponent at 6, giving 64000 ms each time.
        if (StringCipher.decode("", "") != this.slot.adPlace) {
            slot.retryCount += 1
            // Retry with exponential backoff, capped at 2^6 seconds
            val delayMillis = TimeUnit.SECONDS.toMillis(
                2.0.pow(
                    min(
                        6.0,
                        slot.retryCount
                    )
                ).toLong()
            )
            AppLog.log("$tag ${slot.adPlace} ${slot.adSlot?.slotId}" + StringCipher.decode("", "") + slot.retryCount + StringCipher.decode("", "") + delayMillis + " ")
            // The retry only calls releaseAd, which preloads through the current adSlot when it
            // fires.
            HandlerHolder.handler.postDelayed({ releaseAd(this.slot) }, delayMillis)
        }
        // Clears the pending timeout so it does not fire for a load that has already failed.
        this.slot.cancelTimeout()
        this.listener?.onLoadFailed(code, message)
    }

    override fun onShown(placeId: String?) {
        AppLog.log("$tag ${slot.adPlace} ${slot.adSlot
            ?.slotId}" + StringCipher.decode("", ""))
        this.listener?.onShown(this.slot.placeId)
        if (StringCipher.decode("", "") == this.slot.placeId) {
            // The shown count persists across runs: a stored 4 becomes 5.
            val shownCount = PreferenceStore.getInstance().getInt(PreferenceStore.INTERSTITIAL_SHOWN_KEY) + 1
            PreferenceStore.getInstance().putInt(shownCount, PreferenceStore.INTERSTITIAL_SHOWN_KEY)
            AppLog.log(StringCipher.decode("", "")+shownCount)
        }
        if (StringCipher.decode("", "") == this.slot.adPlace || StringCipher.decode("", "") == this.slot.adPlace) {
            AdSdkManager.postDismissLoadingDialog()
        }
    }

    override fun onClosed(completed: Boolean, placeId: String?) {
        AppLog.log(AppLog.defaultTag, "${tag} ${slot.adPlace} ${slot.adSlot
            ?.slotId}" + StringCipher.decode("", ""))
        this.slot.timeoutTimer?.cancel()
        this.slot.adSlot?.preload()
        this.listener?.onClosed(completed, slot.placeId)
    }

    override fun onClicked(placeId: String?) {
        AppLog.log(AppLog.defaultTag, "$tag ${slot.adPlace} ${slot.adSlot
            ?.slotId}" + StringCipher.decode("", ""))
        this.listener?.onClicked(this.slot.placeId)
    }

    companion object {
        @JvmStatic
        fun releaseAd(slot: AdController) {
            val adSlot: AdSlot? = slot.adSlot
            adSlot?.preload()
        }
    }
}
