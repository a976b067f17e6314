package ad.core

import ad.display.AdProviders
import ad.display.AdSdkManager
import ad.display.CodeMap
import analytics.AdEvents
import analytics.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import android.app.Application
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import util.StringCipher

class AdEventRelay(
    val tag: String,
    val slot: AdController,
    providerListener: AdProviders.ProviderHandle?
) : AdEventListener {
    val listener: AdEventListener? = providerListener
    override fun onBidReceived(slot: AdSlot?, price: Float?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+this.slot.getAdPlace()+" "+this.slot.getAdSlot()?.slotId+StringCipher.decode("", "")+price+StringCipher.decode("", "")}")
        this.slot.setPrice(0.0)
        this.slot.setAdSlot(slot)
        listener?.onBidReceived(slot, price)
        if (this.slot.isLoading() && !this.slot.isTimedOut()) {
            this.slot.setPlaceId(this.slot.getPlaceId())
        }
    }

    override fun onAdError(integer: Int?, message: String?, placeId: String?) {
        AppLog.log(AppLog.defaultTag, "${tag+" "+slot.getAdPlace()+" "+slot.getAdSlot()?.slotId+StringCipher.decode("", "") +integer+StringCipher.decode("", "")+message}")
        slot.getTimeoutTimer()?.cancel()
        slot.getAdSlot()?.reset()
        this.listener?.onAdError(placeId = this.slot.getPlaceId())
    }


    override fun onLoaded() {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.getAdPlace()} ${this.slot.getAdSlot()?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onLoaded()
    }

    override fun onStarted(message: String?) {
        AppLog.log(
            AppLog.defaultTag,
            "$tag ${this.slot.getAdPlace()} ${this.slot.getAdSlot()?.slotId}" + StringCipher.decode("", "")
        )
        this.listener?.onStarted(this.slot.getPlaceId())
    }

    override fun onLoadFailed(integer: Int?, message: String?, price: Float?) {
        AppLog.log("$tag ${slot.getAdPlace()} ${slot.getAdSlot()?.getSlotId()}" + StringCipher.decode("", "") + integer + StringCipher.decode("", "") + message)
        if (slot.isLoading()) {
            if (StringCipher.decode("", "") == this.slot.getPlaceId()) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onBannerShowFail(message)
                AdSdkManager.closeAd()
            } else if (StringCipher.decode("", "") == this.slot.getPlaceId()) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onRewardVideoShowFail(
                    message,
                    CodeMap.codeOf(slot.getAdPlace())
                )
                AdSdkManager.closeAd()
                AnalyticsHelper.trackValueEvent2(AdEvents.SHOW_FAILED, 0.0f, 999999,message)

            } else if (StringCipher.decode("", "") == this.slot.getPlaceId()) {
                val app: Application = AdSdkManager.application
                val back: WCommercialSDKCallBack? = AdSdkManager.callBack
                back?.onInterstitialShowFail(
                    message,
                    CodeMap.codeOf(slot.getAdPlace())
                )
                AdSdkManager.closeAd()
                AnalyticsHelper.trackValueEvent(AdEvents.SHOW_FAILED, 0.0f, 999999,message)

            }
            slot.clearLoading()
        }
        if (StringCipher.decode("", "") != this.slot.getAdPlace()) {
            val place = this.slot
            place.setPrice(place.getPrice() + 1)
            // Retry with exponential backoff, capped at 2^6 seconds
            val delayMillis = TimeUnit.SECONDS.toMillis(
                2.0.pow(
                    min(
                        6.0,
                        slot.getPrice()
                    )
                ).toLong()
            )
            AppLog.log("$tag ${slot.getAdPlace()} ${slot.getAdSlot()?.getSlotId()}" + StringCipher.decode("", "") + slot.getPrice() + StringCipher.decode("", "") + delayMillis + " ")
            HandlerHolder.handler.postDelayed({ releaseAd(this.slot) }, delayMillis)
        }
        this.slot.cancelTimeout()
        this.listener?.onLoadFailed(integer, message)
    }

    override fun onShown(message: String?) {
        AppLog.log("$tag ${slot.getAdPlace()} ${slot.getAdSlot()
            ?.getSlotId()}" + StringCipher.decode("", ""))
        this.listener?.onShown(this.slot.getPlaceId())
        if (StringCipher.decode("", "") == this.slot.getPlaceId()) {
            val sharedPreferences: PreferenceStore = PreferenceStore.getInstance()
            val prefs: String = PreferenceStore.PREFS_NAME_A
            val i: Int = sharedPreferences.getInt(prefs) + 1
            PreferenceStore.getInstance().putInt2(i, prefs)
            AppLog.log(StringCipher.decode("", "")+i)
        }
        if (StringCipher.decode("", "") == this.slot.getAdPlace() || StringCipher.decode("", "") == this.slot.getAdPlace()) {
            val app: Application = AdSdkManager.application
            AdSdkManager.closeAd()
        }
    }

    override fun onClosed(b: Boolean, message: String?) {
        AppLog.log(AppLog.defaultTag, "${tag} ${slot.getAdPlace()} ${slot.getAdSlot()
            ?.slotId}" + StringCipher.decode("", ""))
        this.slot.getTimeoutTimer()?.cancel()
        this.slot.getAdSlot()?.reset()
        this.listener?.onClosed(b, slot.getPlaceId())
    }

    override fun onClicked(message: String?) {
        AppLog.log(AppLog.defaultTag, "$tag ${slot.getAdPlace()} ${slot.getAdSlot()
            ?.slotId}" + StringCipher.decode("", ""))
        this.listener?.onClicked(this.slot.getPlaceId())
    }

    companion object {
        @JvmStatic
        fun releaseAd(slot: AdController) {
            val adSlot: AdSlot? = slot.getAdSlot()
            adSlot?.reset()
        }
    }
}
