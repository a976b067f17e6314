package ad.display

import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.ad.core.AdCallback
import ad.core.AdController
import ad.core.AdSlot
import analytics.AdEvents
import com.example.ad_lib.analytics.HandlerProvider
import com.example.ad_lib.analytics.LogUtil
import com.example.ad_lib.analytics.trackAd
import com.example.ad_lib.analytics.trackAdDetail
import com.example.ad_lib.analytics.trackAdRevenue
import com.example.ad_lib.analytics.trackAdValue

object AdManager {
    val activeAds: LinkedHashMap<String, AdController> = LinkedHashMap()

    init {
        scheduleRefresh()
    }

    fun isAdReady(adKey: String): Boolean {
        return if (StringKeys.StringLookup.lookup("", "") == adKey) {
            SplashManager.isAdLoaded()
        } else {
            activeAds.containsKey(adKey) && activeAds[adKey]?.isSlotReady() == true
        }
    }

    fun dispatchAdData(adKey: String, placeId: String) {
        if (adKey == StringKeys.StringLookup.lookup("", "")) {
            SplashManager.setSplashId(placeId)
        } else {
            activeAds[adKey]?.setPlaceId(placeId)
        }
    }

    fun loadAd(adKey: String, placeId: String, force: Boolean) {
        val callback = object : AdCallback {
            override fun onImpression() {
                reportEvent(adKey, adKey, AdEvents.IMPRESSION)
            }

            override fun onLoadFailed(error: String?) {
                reportEvent(error, adKey, AdEvents.LOAD_FAIL)
            }

            override fun onShown(adType: String?) {
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShow(CodeMap.codeOf(adKey))
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShow(CodeMap.codeOf(adKey))
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onBannerShow()
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.debugDialog()
                    }
                }
            }

            override fun onShowFailed(code: Int?, msg: String?, adType: String?) {
                reportEvent(adType, adKey, AdEvents.SHOW_FAIL, count = code, errorMsg = msg)
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShowFail(msg, CodeMap.codeOf(adKey))
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShowFail(msg, CodeMap.codeOf(adKey))
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onBannerShowFail(msg)
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.debugDialog()
                    }
                }
            }

            override fun onAdValue(precision: Int?, event: String?, revenue: Float?) {
                reportEvent(adKey, adKey, AdEvents.AD_VALUE, price = revenue, count = precision, errorMsg = event)
                reportEvent(adKey, adKey, AdEvents.AD_VALUE_REPORT, price = revenue, count = precision, errorMsg = event)
            }

            override fun onRevenue(unitSlot: AdSlot?, revenue: Float?) {
                reportEvent(adKey, adKey, AdEvents.REVENUE, price = revenue)
            }

            override fun onClosed(force: Boolean, adType: String?) {
                reportEvent(adType, adKey, AdEvents.CLOSE)
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialClose(CodeMap.codeOf(adKey))
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        if (force) {
                            AdSdkManager.callBack?.onRewardVideoFinish(CodeMap.codeOf(adKey))
                        } else {
                            AdSdkManager.callBack?.onRewardVideoClose(CodeMap.codeOf(adKey))
                        }
                        AdSdkManager.debugDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                    }
                }
            }

            override fun onReward(adType: String?) {
                reportEvent(adType, adKey, AdEvents.REWARD)
            }
        }

        AdConfigRepository.adConfigs[adKey]?.let { adConfig ->
            val adController = AdController(adKey, placeId, adConfig)
            adController.loadAd(callback, force)
            activeAds[adKey] = adController
        } ?: LogUtil.log(StringKeys.StringLookup.lookup("", ""))
    }

    fun reportEvent(adTag: String?, adKey: String, event: AdEvents, price: Float? = 0f, count: Int? = 0, errorMsg: String? = StringKeys.StringLookup.lookup("", "")) {
        when (adTag) {
            StringKeys.StringLookup.lookup("", "") -> {
                event.trackAdDetail(price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                event.trackAdValue(price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                event.trackAdRevenue(price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                event.trackAd()
            }
        }
    }

    // Loads each configured slot that has no controller yet once its provider reports ready.
    fun showReadyAds() {
        if (AdConfigRepository.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdConfigRepository.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdConfigRepository.businessAdapters.containsKey(bean?.business) && AdConfigRepository.businessAdapters[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdConfigRepository.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdConfigRepository.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdConfigRepository.businessAdapters.containsKey(bean?.business) && AdConfigRepository.businessAdapters[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdConfigRepository.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdConfigRepository.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdConfigRepository.businessAdapters.containsKey(bean?.business) && AdConfigRepository.businessAdapters[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdConfigRepository.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdConfigRepository.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdConfigRepository.businessAdapters.containsKey(bean?.business) && AdConfigRepository.businessAdapters[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdConfigRepository.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdConfigRepository.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdConfigRepository.businessAdapters.containsKey(bean?.business) && AdConfigRepository.businessAdapters[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
    }

    // Re-runs the ready check every 45 seconds.
    fun scheduleRefresh() {
        HandlerProvider.handler.postDelayed({ refreshTask() }, 45000)
    }

    fun refreshTask() {
        val msg: String = StringKeys.StringLookup.lookup("", "")
        LogUtil.log(msg)
        showReadyAds()
        scheduleRefresh()
    }

    fun showLoadedAd(adType: String, placeId: String) {
        if (adType == StringKeys.StringLookup.lookup("", "")) {
            SplashManager.setSplashId(placeId)
        } else {
            if (!activeAds.containsKey(adType)) {
                loadAd(adType, placeId, true)
            } else {
                activeAds[adType]?.setPlaceId(placeId)
            }
        }
    }
}
