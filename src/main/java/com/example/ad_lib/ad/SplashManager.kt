/*
 * Decides on each app foreground whether to show an app-open ad, loads one from a rotating list of
 * configured sources, and shows it, forwarding its lifecycle to analytics and to the host
 * callback. onMoveToForeground counts launches against four config numbers. It then either only
 * preloads through requestSplashAd(false) or assigns splashId, whose setter shows a ready ad after
 * a delay or loads one with showWhenLoaded set. The load callback closes the loop by re-assigning
 * splashId, so the setter shows the now-ready ad. splashAd and splashActive are the shared state,
 * and initialize must run before any foreground events arrive.
 */
package com.example.ad_lib.ad

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.nativead.AdsManager
import app.ads.nativead.AppOpenManager
import analytics.AdEvents
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import ad.config.AdConfigLoader
import ad.core.AdCallback
import ad.core.AdSlot
import ad.display.AdSdkManager
import ad.display.CodeMap
import StringKeys.StringLookup as StringKeys

/**
 * 开屏广告管理器。
 */
object SplashManager : LifecycleObserver {

    /**
     * The single current ad; it is null after a close or show failure, which lets requestSplashAd
     * create a fresh one.
     */
    private var splashAd: AppOpenManager? = null
    /**
     * True from onShown until a close or show failure; while set, onMoveToForeground skips its
     * whole launch rule.
     */
    private var splashActive = false

    /**
     * Every assignment, even of the same value, runs the setter below, so assigning acts as a
     * show-or-load trigger rather than plain storage.
     */
    var splashId = StringKeys.decode("", "")
        set(value) {
            field = value
            // With ad removal on and this particular id, nothing is shown or loaded; only a show
            // failure is tracked.
            if (StringKeys.decode("", "") == field && AdSdkManager.isRemoveAd()) {
                AppLog.log(StringKeys.decode("", ""))
                AnalyticsHelper.trackSplashAdEvent(AdEvents.SHOW_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
                return
            }
            if (isAdLoaded()){
                // An ad that is already ready is shown after a 300 ms delay on the shared handler
                // instead of inline.
                HandlerHolder.handler.postDelayed({
                    showAd(value)
                }, 300)
            }else{
                // Passing true makes onAdLoaded re-run this setter, so the ad shows as soon as it
                // finishes loading.
                requestSplashAd(true)
            }
        }

    private fun releaseAd() {
        splashAd = null
    }

    /**
     * False both when no ad object exists and when the existing one is not ready.
     */
    fun isAdLoaded(): Boolean = splashAd?.isReady() == true

    fun initialize() {
        AdsManager.initializeSdk(AdSdkManager.application)
        // Observing the process lifecycle means ON_START below fires when the whole app comes to
        // the foreground, not per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        AnalyticsHelper.trackSplashAdEvent(AdEvents.LAUNCH)
        // The launch count is read, incremented and persisted before any rule runs, so it counts
        // every foreground entry, including skipped ones.
        val count = PreferenceStore.getInstance().preferences.getInt(StringKeys.decode("", ""), 0)+1
        AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + count)
        PreferenceStore.getInstance().putInt(count, StringKeys.decode("", ""))
        // While an ad is being shown, this foreground event neither shows nor preloads another.
        if (splashActive) {
            AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }
        if (AdConfigLoader.rewardIds == null) {
            AdConfigLoader.parseRewardIds(AdConfigLoader.configJson)
        }
        val rewardIds = AdConfigLoader.rewardIds
        // The rules below read indexes 0 to 3, so fewer entries abandon the whole launch.
        if (rewardIds == null || rewardIds.size < 4) {
            AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }
        AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + rewardIds)
        // 按配置的启动次数规则决定本次是否展示开屏
        val splashSwitch = rewardIds[0].toInt()
        val skipCount = rewardIds[1].toInt()
        val intervalSwitch = rewardIds[2].toInt()
        val maxShowCount = rewardIds[3].toInt()

        // A zero switch turns splash off entirely, with no preload either.
        if (splashSwitch == 0) {
            AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }

        // Example: skipCount 2 makes launches 1 and 2 only preload; launch 3 is the first that may
        // show.
        if (skipCount != 0 && count < skipCount+1) {
            AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + skipCount + StringKeys.decode("", "") + count)
            requestSplashAd(false)
            return
        }

        // After the first eligible launch, only every (intervalSwitch+1)-th launch shows. Example
        // with skipCount 2 and intervalSwitch 1: launch 4 gives (4-2-1)%2 = 1 and only preloads,
        // while launch 5 gives 0 and goes on.
        if (intervalSwitch != 0 && count != skipCount+ 1) {
            val remainder = (count - skipCount- 1) % (intervalSwitch+1)
            if (remainder != 0) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + intervalSwitch + StringKeys.decode("", "") + remainder)
                requestSplashAd(false)
                return
            }
        }

        // The lifetime cap from onShown's counter is checked only when intervalSwitch is non-zero;
        // hitting it returns without even preloading.
        if (intervalSwitch != 0) {
            val shownCount = PreferenceStore.getInstance().preferences.getInt(PreferenceStore.SPLASH_SHOWN_KEY, 0)
            if (shownCount >= maxShowCount) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + maxShowCount + StringKeys.decode("", "") + shownCount)
                return
            }
        }

        AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
        // Assigning triggers the setter, which shows a preloaded ad or loads one to show.
        splashId = StringKeys.decode("", "")
    }

    fun showAd(ad: String) {
        // Does nothing when no ad object exists.
        splashAd?.show(ad)
    }

    fun requestSplashAd(showWhenLoaded :Boolean){
        // A ready ad is kept rather than replaced.
        if (splashAd?.isReady() == true) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }
        val splashIds = AdConfigLoader.getSplashBeans()
        if (splashIds.isNullOrEmpty()) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }
        // Round-robin over configured sources: with 3 sources and a stored index of 7, source 1 is
        // used and 8 is stored.
        val splashIndex = PreferenceStore.getInstance().getInt(StringKeys.decode("", ""))
        val selectedIndex = splashIndex % splashIds.size
        // The index advances before the empty-source check, so an empty entry is passed over on
        // the next request.
        PreferenceStore.getInstance().putInt(splashIndex + 1, StringKeys.decode("", ""))
        val source = splashIds[selectedIndex].splashId
        if (TextUtils.isEmpty(source)) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = 999999, entry = StringKeys.decode("", ""))
            return
        }
        AppLog.log(StringKeys.decode("", "") + source)
        val appOpenAd = AppOpenManager()
        // Stored before loading finishes, so isAdLoaded and later show calls refer to this
        // instance.
        splashAd = appOpenAd
        appOpenAd.load(source.trim(), object : AdCallback {
            override fun onLoadStarted() {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
                AnalyticsHelper.trackSplashAdEvent(AdEvents.LOADED)
            }

            override fun onVideoEnded(msg: String?) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
                AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL)
            }

            override fun onShown(ad: String?) {
                setSplashActive(true)
                // This persisted count is the one the cap in onMoveToForeground compares with
                // maxShowCount.
                val shownCount = PreferenceStore.getInstance().getInt(PreferenceStore.SPLASH_SHOWN_KEY)+1
                PreferenceStore.getInstance().putInt(shownCount, PreferenceStore.SPLASH_SHOWN_KEY)
                AppLog.log(StringKeys.decode("", "") + shownCount)
                AnalyticsHelper.trackSplashAdEvent(AdEvents.SHOW, adType = CodeMap.codeOf(splashId))
                // Routes to the host's reward-video or interstitial callback by ad type string and
                // dismisses the loading dialog; other values get only the tracking above.
                when(ad){
                    StringKeys.decode("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShow(CodeMap.codeOf(ad))
                        AdSdkManager.postDismissLoadingDialog()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShow(CodeMap.codeOf(ad))
                        AdSdkManager.postDismissLoadingDialog()
                    }
                }
            }

            override fun onAdLoaded(adSlot: AdSlot?, loadSeconds: Float?) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + loadSeconds + StringKeys.decode("", ""))
                AnalyticsHelper.trackSplashAdEvent(AdEvents.LOADED, loadSeconds)
                if (showWhenLoaded){
                    // Re-assigning splashId re-runs its setter, which now finds the ad ready and
                    // shows it after the delay.
                    splashId = splashId
                }
            }

            override fun onLoadFailed(code: Int?, msg: String?, loadSeconds: Float?) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", "") + code + StringKeys.decode("", "") + msg)
                AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL, timer = code, entry = msg)
                AnalyticsHelper.trackSplashAdEvent(AdEvents.LOAD_FAIL_TIME, loadSeconds)
            }

            override fun onShowFailed(code: Int?, msg: String?, ad: String?) {
                AppLog.log(StringKeys.decode("", "") + code + StringKeys.decode("", "") + msg)
                // Dropping the failed ad and clearing the active flag let the preload that follows
                // create a new one, which will not auto-show.
                releaseAd()
                AnalyticsHelper.trackSplashAdEvent(AdEvents.SHOW_FAIL, timer = code, entry = msg)
                setSplashActive(false)
                reloadSplash()
                when(ad){
                    StringKeys.decode("", "") -> {
                        AdSdkManager.callBack?.onRewardVideoShowFail(msg.orEmpty(), CodeMap.codeOf(ad))
                        AdSdkManager.postDismissLoadingDialog()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.callBack?.onInterstitialShowFail(msg.orEmpty(), CodeMap.codeOf(ad))
                        AdSdkManager.postDismissLoadingDialog()
                    }
                }
            }

            override fun onClicked(type: String?) {
                AppLog.log(AppLog.defaultTag, StringKeys.decode("", ""))
                AnalyticsHelper.trackSplashAdEvent(AdEvents.CLICK)
            }

            override fun onClosed(isComplete: Boolean, ad: String?) {
                AppLog.log(StringKeys.decode("", ""))
                // Same cleanup as a show failure: the closed ad is dropped and a replacement is
                // preloaded for the next foreground.
                releaseAd()
                setSplashActive(false)
                AnalyticsHelper.trackSplashAdEvent(AdEvents.CLOSE)
                reloadSplash()
                when(ad){
                    StringKeys.decode("", "") -> {
                        // Only a completed reward video reports finish; otherwise it is reported
                        // as closed.
                        if (isComplete){
                            AdSdkManager.callBack?.onRewardVideoFinish(CodeMap.codeOf(ad))
                        }else{
                            AdSdkManager.callBack?.onRewardVideoClose(CodeMap.codeOf(ad))
                        }
                        AdSdkManager.postDismissLoadingDialog()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.callBack?.onInterstitialClose(CodeMap.codeOf(ad))
                        AdSdkManager.postDismissLoadingDialog()
                    }
                }
            }
        })
    }

    fun reloadSplash(){
        // Preloads only; showing waits for the next splashId assignment.
        requestSplashAd(false)
    }

    fun setSplashActive(active: Boolean) {
        // Public, so other code can also set or clear the guard checked at the start of
        // onMoveToForeground.
        splashActive = active
    }
}
