/*
 * Manages one native ad slot. load picks the next ad unit id from the configured list in rotation,
 * builds an AdLoader, and passes the delivered ad to onNativeAdLoaded, which stores it. The
 * AdListener forwards click, impression, load and failure events to the slot's callback. show
 * sends a ready ad either to a card or to a host activity, depending on the scene. Readiness
 * depends on nativeAd, isLoading and the inherited state together. Paid events go through
 * onPaidEvent to AdsManager.logAdRevenue, so load must finish before show can succeed.
 */
package app.ads.nativead

import android.text.TextUtils
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import ad.config.AdConfigLoader
import ad.core.AdCallback
import ad.core.AdSlot
import ad.core.AdSlotState
import ad.display.AdSdkManager
import ad.display.CardAdManager
import ad.display.CodeMap
import ad.display.AdRegistry
import com.example.ad_lib.ad.NativeAdHostActivity
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import StringKeys.StringLookup

class NativeAdLoader: AdSlot() {
    /**
     * Only this class and its companion can assign it: onNativeAdLoaded replaces it after
     * destroying the previous ad, and release, clearNativeAd, onAdClosed and onAdFailedToLoad null
     * it.
     */
    var nativeAd: NativeAd? = null
        private set
    /**
     * While true, isReady returns false and load returns at its first check; show sets it for the
     * card scene and release clears it.
     */
    private var isLoading = false
    /**
     * show overwrites this with the scene, and the listener reports that scene in onClicked and
     * onShown.
     */
    private var adUnitId = StringLookup.decode("", "")
    fun release(){
        if (nativeAd != null){
            nativeAd?.destroy()
        }
        isLoading = false
        nativeAd = null

    }
    /**
     * Has a side effect: a positive answer also forces state to LOADED.
     */
    override fun isReady(): Boolean {
            val ready = nativeAd != null && !isLoading
            if (ready){
                state = AdSlotState.LOADED
            }
            return ready
        }

    /**
     * If no live activity or no ready ad is available, the callback gets onShowFailed with code
     * 999999. Otherwise one specific scene shows the ad as a card and marks the slot busy, and
     * every other scene opens NativeAdHostActivity.
     */
    override fun show(scene: String) {
        adUnitId = scene
        val activity = AdSdkManager.activityRef.get()
        if (activity != null && isReady()){

            if (StringLookup.decode("", "") == scene){
                isLoading = true
                CardAdManager.showNativeCard(activity, this)
            }else{
                isLoading = false
                NativeAdHostActivity.AdHostHelper.launch(activity, this, scene)
            }
        }else{
            callback?.onShowFailed(
                999999,
                StringLookup.decode("", ""),
                null
            )
        }

    }

    /**
     * Reloads with the last slotId and callback; load replaces slotId with the rotated configured
     * id unless it returns early.
     */
    override fun preload() {

        load(slotId, callback)
    }

    /**
     * Only drops the reference and does not call destroy, unlike release.
     */
    fun clearNativeAd() {
        this.nativeAd = null
    }


    /**
     * Stores the id and callback first, then returns early, in this order: if a load or card
     * display is in progress, if an ad is ready, or if state is LOADING.
     */
    override fun load(adId: String?, callback:AdCallback?){
        slotId = adId
        this.callback = callback
        if (isLoading){
            AppLog.log(StringLookup.decode("", ""))
            return
        }
        if (isReady()) {
            AppLog.log(StringLookup.decode("", ""))
            return
        }
        if (state == AdSlotState.LOADING) {
            AppLog.log(StringLookup.decode("", ""))
            return
        }
        resetLoadState()
        val nativeIdBeans: List<NativeIdBean?>? = AdConfigLoader.getNativeBeans()
        if (nativeIdBeans == null || nativeIdBeans.isEmpty()) {
            AppLog.log(
                StringLookup.decode("", "")
            )
            return
        }
        // 按保存的序号轮换使用配置中的广告位
        val lastIndex: Int =
            PreferenceStore.getInstance().getInt(StringLookup.decode("", ""))
        // Rotation example: a stored index of 7 with 3 configured beans picks index 1 and stores 8
        // for the next load.
        val nextIndex = lastIndex % nativeIdBeans.size
        PreferenceStore.getInstance().putInt(
            lastIndex + 1,
            StringLookup.decode("", "")
        )
        // A null bean or an empty id is caught by the empty check below, and that load is skipped;
        // the stored index has already advanced.
        slotId = nativeIdBeans[nextIndex]?.nativeId

        if (TextUtils.isEmpty(slotId)) {
            AppLog.log(StringLookup.decode("", ""))
            return
        }

        val activity = AdSdkManager.activityRef.get()
        // The start time is recorded even if the activity check below aborts the load.
        loadStartTime = System.currentTimeMillis()
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }


        if (!slotId.isNullOrEmpty()) {
            val adLoader =
                AdLoader.Builder(activity, slotId!!.trim())
            // The delivered ad is handed to the companion, which stores it on this slot and
            // attaches the paid-event listener.
            adLoader.forNativeAd { ad: NativeAd ->
                onNativeAdLoaded(this,
                    ad
                )
            }


            // Video ads start muted.
            val videoOptions: VideoOptions =
                VideoOptions.Builder().setStartMuted(true).build()
            val adOptions =
                NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(4).build()
            adLoader.withNativeAdOptions(adOptions)


            val adLoader1 = adLoader.withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    callback?.onClicked(adUnitId)

                    // Only clicks in one particular scene are counted and trigger a delayed check
                    // about two seconds later.
                    if (StringLookup.decode("", "") == adUnitId) {

                        AnalyticsHelper.trackCount2(CodeMap.codeOf(adUnitId))
                        // 延时检查配置，决定是否展示待展示的广告
                        HandlerHolder.handler.postDelayed({
                            val ids: MutableList<Int>? = AdConfigLoader.getSplashIds()

                            // Needs at least five splash ids with the fifth equal to 1; in that
                            // case the card is hidden and any pending registry ad is shown.
                            if (ids != null && ids.size >= 5 && ids[4] == 1) {
                                CardAdManager.hideCard()
                                if (AdRegistry.isActive() && AdRegistry.pendingShow) {
                                    AdRegistry.showAd(AdRegistry.getLastAdId())
                                }
                            }
                        }, 2000)
                    }
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    clearNativeAd()
                }

                // On failure the ad is dropped, state becomes FAILED, and the callback gets the
                // error code, message and elapsed time passed through toSeconds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    clearNativeAd()
                    state = AdSlotState.FAILED
                    if (callback != null) {
                        callback?.onLoadFailed(adError.code, adError.message, toSeconds(System.currentTimeMillis() - loadStartTime))

                    }
                }

                override fun onAdImpression() {
                    super.onAdImpression()

                    if (callback != null) {
                        callback?.onShown(adUnitId)

                    }
                }

                // Reports this slot and the elapsed time since loadStartTime.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    state = AdSlotState.LOADED
                    if (callback != null) {
                        callback?.onAdLoaded(
                            this@NativeAdLoader,
                            toSeconds(System.currentTimeMillis() - loadStartTime)
                        )
                    }
                }

                override fun onAdOpened() {
                    super.onAdOpened()

                }


                override fun onAdSwipeGestureClicked() {
                    super.onAdSwipeGestureClicked()
                    AppLog.log(
                        StringLookup.decode("", "")
                    )
                }
            })
            val build = adLoader1.build()



            val adRequest = AdRequest.Builder().build()
            build.loadAd(adRequest)


            // onLoadStarted fires after loadAd has been issued, not before it.
            if (callback != null) {
                callback?.onLoadStarted()

            }
        }
    }

    companion object {
        /**
         * Destroys any previous ad before keeping the new one, so only one NativeAd is held per
         * slot.
         */
        fun onNativeAdLoaded(slot: NativeAdLoader, ad: NativeAd) {

            val adSourceName: String? =
                ad.responseInfo?.getLoadedAdapterResponseInfo()?.adSourceName

            AppLog.log(
                StringLookup.decode("", "") + adSourceName
            )


            if (slot.nativeAd != null) {
                slot.nativeAd?.destroy()
            }


            slot.nativeAd = ad

            slot.state = AdSlotState.LOADED


            // The adapter source name is captured when the ad loads and attached to every later
            // paid event.
            slot.nativeAd?.setOnPaidEventListener { value: AdValue ->
                onPaidEvent(
                    adSourceName,
                    value
                )
            }
        }
        fun onPaidEvent(name: String?, value: AdValue) {
            var name = name
            // A missing source name is replaced by a fixed fallback label.
            if (name == null) name = StringLookup.decode("", "")

            // E.g. valueMicros 2500 gives 0.0025, which is passed on as 2.5 after the
            // multiplication by 1000.
            val micros = value.valueMicros / 1000000.0



            val finalName = name

            AnalyticsHelper.trackValueEvent(
                micros * 1000,
                5,
                finalName,
                StringLookup.decode("", "")
            )
            // The same AdValue is also sent to the Firebase revenue logging and its accumulator.
            AdsManager.logAdRevenue(value)
        }
    }
}
