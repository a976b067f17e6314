package com.example.ad_lib.ad

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.nativead.AdsManager
import app.ads.nativead.AppOpenManager
import analytics.AdEvents
import analytics.AnalyticsHelper
import analytics.AppLog
import analytics.HandlerHolder
import analytics.PreferenceStore
import ad.config.AdConfigLoader
import ad.core.AdCallback
import ad.core.AdSlot
import ad.display.AdSdkManager
import ad.display.CodeMap
import strings.StringKeys

/**
 * 开屏广告管理器。
 */
object SplashManager : LifecycleObserver {

    private var splashAd: AppOpenManager? = null
    private var splashActive = false

    private var splashId = StringKeys.decode("", "")
        set(value) {
            field = value
            if (StringKeys.decode("", "") == field && AdSdkManager.isConsentGiven()) {
                AppLog.log(StringKeys.decode("", ""))
                AnalyticsHelper.trackAdEvent(AdEvents.SHOW_ERROR, code = 999999, msg = StringKeys.decode("", ""))
                return
            }
            if (isAdLoaded()){
                HandlerHolder.handler.postDelayed({
                    showAd(value)
                }, 300)
            }else{
                requestSplashAd(true)
            }
        }

    private fun releaseAd() {
        splashAd = null
    }

    fun isAdLoaded(): Boolean = splashAd?.isAvailable() == true

    fun initialize() {
        AdsManager.initializeSdk(AdSdkManager.getApplication())
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        AnalyticsHelper.trackAdEvent(AdEvents.LAUNCH)
        val count = PreferenceStore.getInstance().prefs.getInt(StringKeys.decode("", ""), 0)+1
        AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + count)
        PreferenceStore.getInstance().putInt(count, StringKeys.decode("", ""))
        if (splashActive) {
            AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }
        if (AdConfigLoader.rewardIds == null) {
            AdConfigLoader.loadRewardIds(AdConfigLoader.getConfigJson())
        }
        val rewardIds = AdConfigLoader.rewardIds
        if (rewardIds == null || rewardIds.size < 4) {
            AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }
        AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + rewardIds)
        // 按配置的启动次数规则决定本次是否展示开屏
        val splashSwitch = rewardIds[0].toInt()
        val skipCount = rewardIds[1].toInt()
        val intervalSwitch = rewardIds[2].toInt()
        val maxShowCount = rewardIds[3].toInt()

        if (splashSwitch == 0) {
            AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }

        if (skipCount != 0 && count < skipCount+1) {
            AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + skipCount + StringKeys.decode("", "") + count)
            requestSplashAd(false)
            return
        }

        if (intervalSwitch != 0 && count != skipCount+ 1) {
            val remainder = (count - skipCount- 1) % (skipCount+1)
            if (remainder != 0) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + intervalSwitch + StringKeys.decode("", "") + remainder)
                requestSplashAd(false)
                return
            }
        }

        if (intervalSwitch != 0) {
            val shownCount = PreferenceStore.getInstance().prefs.getInt(PreferenceStore.PREFS_NAME_B, 0)
            if (shownCount > maxShowCount) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + maxShowCount + StringKeys.decode("", "") + shownCount)
                return
            }
        }

        AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
        splashId = StringKeys.decode("", "")
    }

    fun showAd(ad: String) {
        splashAd?.show(ad)
    }

    fun requestSplashAd(tag :Boolean){
        if (splashAd?.isAvailable() == true) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }
        val splashIds = AdConfigLoader.getSplashBeans()
        if (splashIds.isNullOrEmpty()) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }
        val splashIndex = PreferenceStore.getInstance().getInt(StringKeys.decode("", ""))
        val selectedIndex = splashIndex % splashIds.size
        PreferenceStore.getInstance().putInt(splashIndex + 1, StringKeys.decode("", ""))
        val source = splashIds[selectedIndex].splashId
        if (TextUtils.isEmpty(source)) {
            AppLog.log(StringKeys.decode("", ""))
            AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = 999999, msg = StringKeys.decode("", ""))
            return
        }
        AppLog.log(StringKeys.decode("", "") + source)
        val appOpenAd = AppOpenManager()
        splashAd = appOpenAd
        appOpenAd.load(source.trim(), object : AdCallback {
            override fun onAdLoaded() {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
                AnalyticsHelper.trackAdEvent(AdEvents.LOADED)
            }

            override fun onAdLoadFailed(msg: String) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
                AnalyticsHelper.trackAdEvent(AdEvents.LOAD_FAILED)
            }

            override fun onAdShown(ad: String) {
                setSplashActive(true)
                val shownCount = PreferenceStore.getInstance().getInt(PreferenceStore.PREFS_NAME_B)+1
                PreferenceStore.getInstance().putInt(shownCount, PreferenceStore.PREFS_NAME_B)
                AppLog.log(StringKeys.decode("", "") + shownCount)
                AnalyticsHelper.trackAdEvent(AdEvents.SHOW_CODE, adCode = CodeMap.codeOf(splashId))
                when(ad){
                    StringKeys.decode("", "") -> {
                        AdSdkManager.getCallBack()?.onRewardVideoShow(CodeMap.codeOf(ad))
                        AdSdkManager.closeAd()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.getCallBack()?.onInterstitialShow(CodeMap.codeOf(ad))
                        AdSdkManager.closeAd()
                    }
                }
            }

            override fun onAdPaid(adSlot: AdSlot?, ecpm: Float?) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + ecpm + StringKeys.decode("", ""))
                AnalyticsHelper.trackAdEvent(AdEvents.PAID, ecpm)
                if (tag){
                    splashId = splashId
                }
            }

            override fun onAdError(code: Int?, msg: String, ecpm: Float?) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", "") + code + StringKeys.decode("", "") + msg)
                AnalyticsHelper.trackAdEvent(AdEvents.ERROR, code = code, msg = msg)
                AnalyticsHelper.trackAdEvent(AdEvents.PAID_ERROR, ecpm)
            }

            override fun onShowError(code: Int?, msg: String, ad: String) {
                AppLog.log(StringKeys.decode("", "") + code + StringKeys.decode("", "") + msg)
                releaseAd()
                AnalyticsHelper.trackAdEvent(AdEvents.SHOW_ERROR, code = code, msg = msg)
                setSplashActive(false)
                reloadSplash()
                when(ad){
                    StringKeys.decode("", "") -> {
                        AdSdkManager.getCallBack()?.onRewardVideoShowFail(msg, CodeMap.codeOf(ad))
                        AdSdkManager.closeAd()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.getCallBack()?.onInterstitialShowFail(msg, CodeMap.codeOf(ad))
                        AdSdkManager.closeAd()
                    }
                }
            }

            override fun onAdClicked(type: String) {
                AppLog.logWithTag(AppLog.TAG, StringKeys.decode("", ""))
                AnalyticsHelper.trackAdEvent(AdEvents.CLICKED)
            }

            override fun onAdClosed(isComplete: Boolean, ad: String) {
                AppLog.log(StringKeys.decode("", ""))
                releaseAd()
                setSplashActive(false)
                AnalyticsHelper.trackAdEvent(AdEvents.CLOSED)
                reloadSplash()
                when(ad){
                    StringKeys.decode("", "") -> {
                        if (isComplete){
                            AdSdkManager.getCallBack()?.onRewardVideoFinish(CodeMap.codeOf(ad))
                        }else{
                            AdSdkManager.getCallBack()?.onRewardVideoClose(CodeMap.codeOf(ad))
                        }
                        AdSdkManager.closeAd()
                    }
                    StringKeys.decode("", "") -> {
                        AdSdkManager.getCallBack()?.onInterstitialClose(CodeMap.codeOf(ad))
                        AdSdkManager.closeAd()
                    }
                }
            }
        })
    }

    fun reloadSplash(){
        requestSplashAd(false)
    }

    fun setSplashActive(active: Boolean) {
        splashActive = active
    }
}
