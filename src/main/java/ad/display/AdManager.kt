/*
 * Keeps one AdController per ad key and routes readiness, show and load requests to it, except for
 * one looked-up key whose requests go to SplashManager instead. loadAd wraps each load in a
 * callback that turns controller events into analytics through reportEvent and into AdSdkManager
 * host callbacks, and most branches dismiss the loading dialog. activeAds is the shared state:
 * loadAd fills it, while isAdReady and the show methods read it. From the object's first use, a
 * handler loop calls loadReadyAds every 45 seconds to start loads for configured slots whose
 * business adapter is ready.
 */
package ad.display

import com.example.ad_lib.ad.SplashManager
import ad.core.AdCallback
import ad.core.AdController
import ad.core.AdSlot
import analytics.AdEvents
import analytics.AppLog as LogUtil
import analytics.HandlerHolder as HandlerProvider
import analytics.SdkTools.AnalyticsHelper

object AdManager {
    /**
     * An entry is added only after a config is found in AdRegistry.adConfigs, and a later loadAd
     * for the same key replaces the controller. Nothing in this object removes entries, so
     * loadReadyAds starts a load for each key at most once.
     */
    val activeAds: LinkedHashMap<String, AdController> = LinkedHashMap()

    init {
        // Runs when the object is first accessed and starts the refresh loop; each refreshTask
        // schedules the next one, so another call to scheduleRefresh would start a second loop
        // running in parallel.
        scheduleRefresh()
    }

    fun isAdReady(adKey: String): Boolean {
        return if (StringKeys.StringLookup.lookup("", "") == adKey) {
            SplashManager.isAdLoaded()
        } else {
            // A key with no controller reports false, and comparing isSlotReady to true also gives
            // false if the entry is missing on the second lookup.
            activeAds.containsKey(adKey) && activeAds[adKey]?.isSlotReady() == true
        }
    }

    fun showReadyAd(adKey: String, placeId: String) {
        if (adKey == StringKeys.StringLookup.lookup("", "")) {
            // For this key the place id is only stored on SplashManager; nothing is shown here.
            SplashManager.splashId = placeId
        } else {
            // Does nothing when adKey has no controller; showLoadedAd is the variant that starts a
            // load in that case.
            activeAds[adKey]?.show(placeId)
        }
    }

    fun loadAd(adKey: String, placeId: String, force: Boolean) {
        // The callback captures adKey, so every event is reported against the slot that started
        // this load. Load events pass adKey as the tag, so reportEvent tracks them only when adKey
        // itself equals one of its tags.
        val callback = object : AdCallback {
            override fun onLoadStarted() {
                reportEvent(adKey, adKey, AdEvents.LOAD_REQUEST)
            }

            override fun onVideoEnded(placeId: String?) {
                // The callback's placeId is used as the analytics tag here, so this is tracked
                // only if that id matches a tag in reportEvent.
                reportEvent(placeId, adKey, AdEvents.LOAD_FAIL)
            }

            override fun onShown(adType: String?) {
                // when takes the first branch whose key equals adType; a null or unmatched adType
                // matches no branch and does nothing.
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShow(CodeMap.codeOf(adKey))
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShow(CodeMap.codeOf(adKey))
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        // This branch notifies the host but records no analytics event.
                        AdSdkManager.callBack?.onBannerShow()
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        reportEvent(adType, adKey, AdEvents.SHOW)
                        AdSdkManager.postDismissLoadingDialog()
                    }
                }
            }

            override fun onShowFailed(code: Int?, msg: String?, adType: String?) {
                // The report comes before the type switch, so it is attempted for every adType,
                // with the error code passed as count.
                reportEvent(adType, adKey, AdEvents.SHOW_FAIL, count = code, errorMsg = msg)
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShowFail(msg.orEmpty(), CodeMap.codeOf(adKey))
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShowFail(msg.orEmpty(), CodeMap.codeOf(adKey))
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        // Unlike the other show-failure branches, this one does not dismiss the
                        // loading dialog.
                        AdSdkManager.callBack?.onBannerShowFail(msg.orEmpty())
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.postDismissLoadingDialog()
                    }
                }
            }

            override fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float?) {
                // The load duration travels in the price parameter. Two events are sent, a plain
                // failure and a timed one, both carrying the same code and message.
                reportEvent(adKey, adKey, AdEvents.LOAD_FAIL, price = loadSeconds, count = code, errorMsg = message)
                reportEvent(adKey, adKey, AdEvents.LOAD_FAIL_TIME, price = loadSeconds, count = code, errorMsg = message)
            }

            override fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?) {
                reportEvent(adKey, adKey, AdEvents.LOADED, price = loadSeconds)
            }

            override fun onClosed(completed: Boolean, adType: String?) {
                reportEvent(adType, adKey, AdEvents.CLOSE)
                when (adType) {
                    StringKeys.StringLookup.lookup("", "") -> {
                        AdSdkManager.callBack?.onInterstitialClose(CodeMap.codeOf(adKey))
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                        // completed chooses the reward callback: true sends onRewardVideoFinish,
                        // and false sends onRewardVideoClose.
                        if (completed) {
                            AdSdkManager.callBack?.onRewardVideoFinish(CodeMap.codeOf(adKey))
                        } else {
                            AdSdkManager.callBack?.onRewardVideoClose(CodeMap.codeOf(adKey))
                        }
                        AdSdkManager.postDismissLoadingDialog()
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                    }

                    StringKeys.StringLookup.lookup("", "") -> {
                    }
                }
            }

            override fun onClicked(adType: String?) {
                reportEvent(adType, adKey, AdEvents.CLICK)
            }
        }

        // The controller starts loading before it is stored, then replaces any earlier controller
        // for adKey. With no config, only a log line is written and activeAds is left unchanged.
        AdRegistry.adConfigs[adKey]?.let { adConfig ->
            val adController = AdController(adKey, placeId, adConfig)
            adController.loadAd(callback, force)
            activeAds[adKey] = adController
        } ?: LogUtil.log(StringKeys.StringLookup.lookup("", ""))
    }

    /**
     * Picks the tracker by adTag, and a null or unmatched tag sends nothing. By default price and
     * count are reported as 0, and the banner tracker receives only the event.
     */
    fun reportEvent(adTag: String?, adKey: String, event: AdEvents, price: Float? = 0f, count: Int? = 0, errorMsg: String? = StringKeys.StringLookup.lookup("", "")) {
        when (adTag) {
            StringKeys.StringLookup.lookup("", "") -> {
                AnalyticsHelper.trackRewardAdEvent(event, price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                AnalyticsHelper.trackInterstitialAdEvent(event, price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                AnalyticsHelper.trackAdEventQuiet(event, price, count, errorMsg, CodeMap.codeOf(adKey))
            }
            StringKeys.StringLookup.lookup("", "") -> {
                AnalyticsHelper.trackBannerAdEvent(event)
            }
        }
    }

    // Loads each configured slot that has no controller yet once its provider reports ready.
    fun loadReadyAds() {
        // Each block applies the same gate to one key: a config is present, no controller exists
        // yet, and the config's business has an adapter that reports ready. Force is false for
        // these background loads.
        if (AdRegistry.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdRegistry.adConfigs[StringKeys.StringLookup.lookup("", "")]
            // A null bean gives a null business, and the safe call compared with true keeps a
            // missing adapter from passing.
            if (AdRegistry.getBusinessAdapters().containsKey(bean?.business) && AdRegistry.getBusinessAdapters()[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdRegistry.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdRegistry.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdRegistry.getBusinessAdapters().containsKey(bean?.business) && AdRegistry.getBusinessAdapters()[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdRegistry.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdRegistry.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdRegistry.getBusinessAdapters().containsKey(bean?.business) && AdRegistry.getBusinessAdapters()[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdRegistry.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdRegistry.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdRegistry.getBusinessAdapters().containsKey(bean?.business) && AdRegistry.getBusinessAdapters()[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
        if (AdRegistry.adConfigs.containsKey(StringKeys.StringLookup.lookup("", "")) && !activeAds.containsKey(StringKeys.StringLookup.lookup("", ""))) {
            val bean = AdRegistry.adConfigs[StringKeys.StringLookup.lookup("", "")]
            if (AdRegistry.getBusinessAdapters().containsKey(bean?.business) && AdRegistry.getBusinessAdapters()[bean?.business]?.isReady() == true) {
                loadAd(StringKeys.StringLookup.lookup("", ""), StringKeys.StringLookup.lookup("", ""), false)
            }
        }
    }

    // Re-runs the ready check every 45 seconds.
    fun scheduleRefresh() {
        // The delay is in milliseconds and counts from when this call runs, not from the previous
        // tick.
        HandlerProvider.handler.postDelayed({ refreshTask() }, 45000)
    }

    fun refreshTask() {
        val msg: String = StringKeys.StringLookup.lookup("", "")
        LogUtil.log(msg)
        // Reloading runs before rescheduling, so an exception thrown by loadReadyAds would skip
        // the reschedule and stop the loop.
        loadReadyAds()
        scheduleRefresh()
    }

    fun showLoadedAd(adType: String, placeId: String) {
        if (adType == StringKeys.StringLookup.lookup("", "")) {
            SplashManager.splashId = placeId
        } else {
            // A missing controller gets a forced load instead of a show, so the first call for a
            // key only loads and a later call shows the ad.
            if (!activeAds.containsKey(adType)) {
                loadAd(adType, placeId, true)
            } else {
                activeAds[adType]?.show(placeId)
            }
        }
    }
}
