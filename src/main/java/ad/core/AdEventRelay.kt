package ad.core

import ad.display.AdSdkManager
import ad.display.CodeMap
import analytics.AdEvents
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import android.app.Application
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import StringKeys.StringLookup as StringCipher

class AdEventRelay(
    val tag: String,
    val slot: AdController,
    providerListener: AdCallback?
) : AdCallback {
    val listener: AdCallback? = providerListener
    override fun onBidReceived(slot: AdSlot?, price: Float?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+this.slot.adPlace+" "+this.slot.adSlot?.slotId+StringCipher.decode("", "")+price+StringCipher.decode("", "")}")
        this.slot.price = 0.0
        this.slot.adSlot = slot
        listener?.onBidReceived(slot, price)
        if (this.slot.loading && !this.slot.timedOut) {
            this.slot.show(this.slot.placeId)
        }
    }

    override fun onAdError(integer: Int?, message: String?, placeId: String?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+slot.adPlace+" "+slot.adSlot?.slotId+StringCipher.decode("", "") +integer+StringCipher.decode("", "")+message}")
        slot.timeoutTimer?.cancel()
        slot.adSlot?.preload()
        this.listener?.onAdError(placeId = this.slot.placeId)
    }


    override fun onLoaded() {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.adPlace} ${this.slot.adSlot?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onLoaded()
    }

    override fun onStarted(message: String?) {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.adPlace} ${this.slot.adSlot?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onStarted(this.slot.placeId)
    }

    override fun onLoadFailed(integer: Int?, message: String?, price: Float?) {
        AppLog.log("$tag ${slot.adPlace} ${slot.adSlot?.slotId}" + StringCipher.decode("", "") + integer + StringCipher.decode("", "") + message)
        if (slot.loading) {
            if (StringCipher.decode("", "") == this.slot.placeId) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onBannerShowFail(message.orEmpty())
                AdSdkManager.postDismissDebugDialog()
            } else if (StringCipher.decode("", "") == this.slot.placeId) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onRewardVideoShowFail(
                    message.orEmpty(),
                    CodeMap.codeOf(slot.adPlace)
                )
                AdSdkManager.postDismissDebugDialog()
                AnalyticsHelper.trackAdEventType(AdEvents.SHOW_FAIL, 0.0f, 999999,message)

            } else if (StringCipher.decode("", "") == this.slot.placeId) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onInterstitialShowFail(
                    message.orEmpty(),
                    CodeMap.codeOf(slot.adPlace)
                )
                AdSdkManager.postDismissDebugDialog()
                AnalyticsHelper.trackAdEventDefault(AdEvents.SHOW_FAIL, 0.0f, 999999,message)

            }
            slot.loading = false
        }
        if (StringCipher.decode("", "") != this.slot.adPlace) {
            val place = this.slot
            place.price = place.price + 1
            // Retry with exponential backoff, capped at 2^6 seconds
            val delayMillis = TimeUnit.SECONDS.toMillis(
                2.0.pow(
                    min(
                        6.0,
                        slot.price
                    )
                ).toLong()
            )
            AppLog.log("$tag ${slot.adPlace} ${slot.adSlot?.slotId}" + StringCipher.decode("", "") + slot.price + StringCipher.decode("", "") + delayMillis + " ")
            HandlerHolder.handler.postDelayed({ releaseAd(this.slot) }, delayMillis)
        }
        this.slot.cancelTimeout()
        this.listener?.onLoadFailed(integer, message)
    }

    override fun onShown(message: String?) {
        AppLog.log("$tag ${slot.adPlace} ${slot.adSlot
            ?.slotId}" + StringCipher.decode("", ""))
        this.listener?.onShown(this.slot.placeId)
        if (StringCipher.decode("", "") == this.slot.placeId) {
            val sharedPreferences: PreferenceStore = PreferenceStore.getInstance()
            val prefs: String = PreferenceStore.PREFS_NAME_A
            val i: Int = sharedPreferences.getInt(prefs) + 1
            PreferenceStore.getInstance().putInt2(i, prefs)
            AppLog.log(StringCipher.decode("", "")+i)
        }
        if (StringCipher.decode("", "") == this.slot.adPlace || StringCipher.decode("", "") == this.slot.adPlace) {
            val app: Application = AdSdkManager.application
            AdSdkManager.postDismissDebugDialog()
        }
    }

    override fun onClosed(b: Boolean, message: String?) {
        AppLog.log(AppLog.defaultTag, "${tag} ${slot.adPlace} ${slot.adSlot
            ?.slotId}" + StringCipher.decode("", ""))
        this.slot.timeoutTimer?.cancel()
        this.slot.adSlot?.preload()
        this.listener?.onClosed(b, slot.placeId)
    }

    override fun onClicked(message: String?) {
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
