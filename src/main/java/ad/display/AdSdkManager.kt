/*
 * Bootstraps ads, analytics, billing, Adjust attribution and push, and gates each ad request
 * before handing display to AdRegistry through HandlerHolder. init must run first: it stores the
 * Application, loads the asset config and schedules third-party setup. startSplash then records
 * the activity and callback and sets started, which the banner, card, reward and interstitial
 * entry points check. Attribution reaches the callback from initAdjust, onAttributionChanged or
 * AttributionTimer polling, coordinated by attributionPending and attCallbackSent. Card and
 * interstitial requests bump persisted counters and compare them with four numbers from
 * AdConfigLoader before posting the display.
 */
package ad.display

import analytics.AdEvents
import analytics.AdIdStore
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.GsonHelper
import analytics.HandlerHolder
import analytics.PreferenceStore
import analytics.VibrationUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.billing.PurchaseManager
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource
import ad.config.AdConfigLoader
import dialog.LoadingDialog
import ad.core.AdNetworkResolver
import login.FacebookLogin
import app.network.NetworkMonitor
import review.ReviewHelper
import StringKeys.StringLookup as StringDecoder
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import org.json.JSONObject

/**
 * SDK 主管理器
 */
object AdSdkManager {
    /**
     * Passed to requestPermissions in requestPush and matched again in onPermissionResult.
     */
    private const val REQUEST_CODE_NOTIFICATION = 999

    /**
     * Assigned only in startSplash, so every callBack?. call made before startSplash does nothing.
     */
    var callBack: WCommercialSDKCallBack? = null
        private set

    /**
     * Assigned once in init; as a lateinit property, reading it before init throws
     * UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var application: Application
        private set

    /**
     * Created on first display for whatever activity activityRef holds then, and reused for later
     * displays.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Filled by loadSdkConfig; once non-null it is returned from the cache and the asset is not
     * read again.
     */
    private var sdkConfig: SDKConfig? = null

    /**
     * Time of the last accepted reward request, for the 800 ms debounce; dropped calls leave it
     * unchanged.
     */
    private var lastRewardAdTime = 0L
    /**
     * At most one live timer: startCountdownTimer cancels the old one before creating the next.
     */
    private var timer: AttributionTimer? = null
    /**
     * Written only by initFirebaseMessage.
     */
    var pendingIntent: Intent? = null
        private set
    /**
     * Seed entries for the check at the end of init; loadSdkConfig appends trimmed config entries
     * that are not already present.
     */
    val foolList = arrayListOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    )
    /**
     * Soft reference, so the activity is not held strongly; get() may return null, and
     * displayLoadingDialog then does nothing.
     */
    var activityRef: SoftReference<Activity?> = SoftReference(null)
        private set

    /**
     * Read only in initAdjust to pick the Adjust log level, so it must be set before that call.
     */
    var debugMode = false
    /**
     * Set at the very start of init, even if config loading then fails, so a second init never
     * retries.
     */
    var initialized = false
        private set
    /**
     * Set once by startSplash and never cleared.
     */
    private var started = false
    /**
     * Set when AttributionTimer finishes and cleared when a new countdown starts; while true,
     * onAttributionChanged does not invoke the callback.
     */
    private var attCallbackSent = false
    private var lastInterstitialTime = 0L
    private var lastCardAdTime = 0L
    /**
     * Records that attribution arrived before any callback existed, so startSplash can report it;
     * set by onAttributionChanged and initAdjust, cleared only in initAdjust.
     */
    private var attributionPending = false

    @JvmStatic
    fun init(application: Application) {
        // Guard makes init run once per process.
        if (initialized) return
        initialized = true
        this.application = application

        AnalyticsHelper.setStartTime(System.currentTimeMillis())
        NetworkMonitor.registerNetworkCallback()
        AdIdStore.fetchAdvertisingId(application)

        // On a missing or unparseable config, init returns here with initialized already true and
        // no third-party setup scheduled; startSplash tries loadSdkConfig again.
        loadSdkConfig()
        if (sdkConfig == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        // SDK setup is posted and counter reset runs asynchronously, so both may still run after
        // init returns or throws below.
        HandlerHolder.post { initThirdPartySdks(application) }
        HandlerHolder.runAsync { resetCountsAndFetchConfig() }

        // foolList 中没有任何一项匹配时中止初始化
        if (foolList.none { FoolTools.isFool(application, it.trim()) }) {
            // Thrown to the caller of init after initialized is already true, so a retry returns
            // immediately at the guard.
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        AppLog.log(StringDecoder.decode("", ""))
    }

    /**
     * Zeroes two persisted counters, one being the interstitial-shown count used by the cap in
     * showInterstitialAd, then asks AdConfigLoader for fresh config; since init runs once per
     * process, those caps restart each launch.
     */
    fun resetCountsAndFetchConfig() {
        PreferenceStore.getInstance().putInt(0, StringDecoder.decode("", ""))
        PreferenceStore.getInstance().putInt(0, PreferenceStore.INTERSTITIAL_SHOWN_KEY)
        AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        AdConfigLoader.fetchConfig()
    }

    fun initThirdPartySdks(application: Application) {
        // Analytics is set up only when the config carries thConfig; PurchaseManager gets gpConfig
        // even when it is null.
        sdkConfig?.thConfig?.let { th ->
            AnalyticsHelper.init(this.application, th)
            AnalyticsHelper.enableAutoTrack()
        }
        SplashManager.initialize()
        PurchaseManager.initialize(application, sdkConfig?.gpConfig)
    }

    /**
     * Called from AttributionTimer.onFinish.
     */
    fun markAttributionCallbackSent() {
        attCallbackSent = true
    }

    @JvmStatic
    fun trackAttribution() {
        AnalyticsHelper.setCampaignOnce(getCampaign())
        AnalyticsHelper.setCreativeOnce(getCreative())
    }

    /**
     * Returns a decoded default when Adjust has no attribution yet or its campaign is empty.
     */
    fun getCampaign(): String {
        val attribution = Adjust.getAttribution() ?: return StringDecoder.decode("", "")
        return if (TextUtils.isEmpty(attribution.campaign)) StringDecoder.decode("", "") else attribution.campaign
    }

    fun getCreative(): String {
        val attribution = Adjust.getAttribution() ?: return StringDecoder.decode("", "")
        // substringAfterLast returns the whole creative when the separator is absent; a creative
        // ending in the separator leaves an empty remainder, which takes the default.
        return if (TextUtils.isEmpty(attribution.creative)) StringDecoder.decode("", "") else attribution.creative.substringAfterLast(StringDecoder.decode("", ""))
                .takeIf { !TextUtils.isEmpty(it) } ?: StringDecoder.decode("", "")
    }

    @JvmStatic
    fun showSplashAd(activity: Activity) {
        // The !! throws if no config was loaded; startSplash posts this only after confirming
        // sdkConfig is non-null.
        AdRegistry.init(activity, sdkConfig!!, AdNetworkResolver())
    }

    @JvmStatic
    fun hideBannerAd() {
        AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        // Ignored until startSplash has run; the removal itself is posted to HandlerHolder.
        if (!started) return
        HandlerHolder.post { removeBanner() }
    }

    fun removeBanner() {
        AdRegistry.removeBanner()
    }

    @JvmStatic
    fun hideCardAd() {
        // Same started guard as hideBannerAd; closing is posted.
        if (!started) return
        HandlerHolder.post { AdRegistry.closeCardAndRestoreBanner() }
    }

    @JvmStatic
    fun isRemoveAd(): Boolean {
        // A missing preference reads as false.
        return PreferenceStore.getInstance().preferences.getBoolean(StringDecoder.decode("", ""), false)
    }

    @JvmStatic
    fun showRewardVideoAd() {
        // Calls within 800 ms of the last accepted one are dropped without callback or tracking;
        // calls at 0, 500 and 900 ms give accept, drop, accept, since 900 − 0 ≥ 800.
        if (System.currentTimeMillis() - lastRewardAdTime < 800L) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        lastRewardAdTime = System.currentTimeMillis()
        val tag = AppLog.defaultTag
        AppLog.log(tag, StringDecoder.decode("", ""))
        AnalyticsHelper.trackRewardAdEvent(AdEvents.AD_REQUEST, 0f, 0, StringDecoder.decode("", ""), 1)
        // callBack is only assigned together with started, so here it is still null and only the
        // tracking and log take effect.
        if (!started) {
            val reason = StringDecoder.decode("", "")
            callBack?.onRewardVideoShowFail(reason)
            AnalyticsHelper.trackRewardAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, reason, 1)
            AppLog.log(tag, reason)
            return
        }
        // Loading dialog and the show are both posted to HandlerHolder.
        showLoadingDialog()
        HandlerHolder.post { showRewardVideoNow() }
    }

    fun startAttributionTimer() {
        // Posted so the CountDownTimer is built on the handler's thread, since CountDownTimer
        // needs a Looper where it is created.
        HandlerHolder.post { startCountdownTimer() }
    }

    fun startCountdownTimer() {
        timer?.cancel()
        timer = AttributionTimer().apply { start() }
        // Cleared so a later onAttributionChanged can report again for this countdown.
        attCallbackSent = false
    }

    fun showRewardVideoNow() {
        AdRegistry.showRewardVideo()
    }

    @JvmStatic
    fun purchase(activity: Activity, productId: String) {
        // Purchases show the loading dialog; subscribe does not.
        showLoadingDialog()
        PurchaseManager.purchaseInApp(activity, productId)
    }

    @JvmStatic
    fun isPurchased(productId: String): Boolean {
        return PurchaseManager.isPurchased(productId)
    }

    @JvmStatic
    fun requestReview(activity: Activity) {
        ReviewHelper.requestReview(activity)
    }

    @JvmStatic
    fun resumeIronSource(activity: Activity) {
        IronSource.onResume(activity)
    }

    @JvmStatic
    fun vibrate(pattern: LongArray, repeat: Int) {
        // Guarded because application is lateinit and only set by init.
        if (!initialized) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        VibrationUtils.vibratePattern(application, pattern, repeat)
    }

    @JvmStatic
    fun showBannerAd(position: Int) {
        AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        // Ignored before startSplash; showing and request tracking happen on the posted task.
        if (!started) return
        HandlerHolder.post { showBannerNow(position) }
    }

    fun showBannerNow(position: Int) {
        AdRegistry.showAd(position)
        AnalyticsHelper.trackBannerAdEvent(AdEvents.AD_REQUEST)
    }

    fun requestPush(activity: Activity) {
        // A destroyed activity is skipped entirely, including the token fetch.
        if (activity.isDestroyed) return
        // The token arrives asynchronously in onTokenReceived.
        Firebase.messaging.token.addOnCompleteListener { onTokenReceived(it) }
        // Only on API 33 and above, and only when checkSelfPermission returns something other than
        // 0, the granted value.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, StringDecoder.decode("", "")) != 0) {
            ActivityCompat.requestPermissions(activity, arrayOf(StringDecoder.decode("", "")), REQUEST_CODE_NOTIFICATION)
        }
    }

    fun onTokenReceived(it: Task<*>) {
        if (!it.isSuccessful) {
            AppLog.log(StringDecoder.decode("", "") + it.exception)
            return
        }
        // The cast assumes the messaging token task yields a String.
        val token = it.result as String
        AppLog.log(StringDecoder.decode("", "") + token)
    }

    @JvmStatic
    fun pauseIronSource(activity: Activity) {
        IronSource.onPause(activity)
    }

    @JvmStatic
    fun subscribe(activity: Activity, subscriptionId: String) {
        PurchaseManager.purchaseSubscription(activity, subscriptionId)
    }

    fun onPermissionResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Only reacts to the notification request code with a non-empty result array.
        if (REQUEST_CODE_NOTIFICATION == requestCode && grantResults.isNotEmpty()) {
            val result = grantResults[0]
        }
    }

    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every activity result to the Facebook login callback manager.
        FacebookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data)
    }

    fun cancelAttributionTimer() {
        timer?.cancel()
    }

    /**
     * Adjust listener registered in initAdjust.
     */
    fun onAttributionChanged(it: AdjustAttribution?) {
        // Cancelled first so the polling timer does not also report this attribution.
        timer?.cancel()
        if (!attCallbackSent) {
            // 回调尚未设置，等 startSplash 时补发
            if (callBack == null) attributionPending = true
            callBack?.onAdjustCallBack(true)
        }
        // Campaign and creative are pushed on every attribution change, whether or not the
        // callback fired.
        AnalyticsHelper.setCampaignOnce(getCampaign())
        AnalyticsHelper.setCreativeOnce(getCreative())
        AppLog.log(StringDecoder.decode("", "") + it)
        StatisticsUtils.trackUserProperty(JSONObject().apply {
            // adid is taken with a safe call, so a null attribution gives a null value.
            put(StringDecoder.decode("", ""), it?.adid)
        })
    }

    @JvmStatic
    fun startSplash(currentActivity: Activity, callBack: WCommercialSDKCallBack) {
        // Requires init; otherwise only a log is written.
        if (!initialized) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        // Runs once; later calls return before touching activityRef or the callback.
        if (started) return
        started = true
        activityRef = SoftReference<Activity?>(currentActivity)
        this.callBack = callBack
        // Replays an attribution that arrived while no callback existed.
        if (attributionPending) {
            callBack.onAdjustCallBack(true)
            AnalyticsHelper.setCampaignOnce(getCampaign())
            AnalyticsHelper.setCreativeOnce(getCreative())
        }
        // Retries the config load that init may have failed, since loadSdkConfig returns early
        // only on a cached result.
        if (sdkConfig == null) {
            loadSdkConfig()
        }
        if (sdkConfig == null) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        // The splash is posted only once sdkConfig is known non-null, which showSplashAd's !!
        // relies on.
        HandlerHolder.post { showSplashAd(currentActivity) }
    }

    fun initFirebaseMessage(activity: Activity, intent: Intent) {
        pendingIntent = intent
        // Push setup waits 1800 ms on the handler after the intent is stored.
        HandlerHolder.handler.postDelayed({ requestPush(activity) }, 1800L)
    }

    // 按配置的开关、起始次数、间隔、上限决定是否展示卡片广告
    @JvmStatic
    fun showCardAd(cardSize: WCardAdSize, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int, rotation: Float) {
        // Same 800 ms debounce as the reward ad, with its own timestamp.
        if (System.currentTimeMillis() - lastCardAdTime < 800L) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        lastCardAdTime = System.currentTimeMillis()
        AppLog.log(StringDecoder.decode("", ""))
        AnalyticsHelper.trackLaunch()
        // The persisted counter grows on every accepted call, including calls that fail later,
        // even before startSplash.
        val currentLaunchCount = PreferenceStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
        AppLog.log(StringDecoder.decode("", "") + currentLaunchCount)
        PreferenceStore.getInstance().putInt(currentLaunchCount, StringDecoder.decode("", ""))
        if (!started) {
            val error = StringDecoder.decode("", "")
            callBack?.onCardAdShowFail(error)
            AppLog.log(error)
            return
        }
        val splashList = AdConfigLoader.getSplashIds()
        // Needs at least four entries; each is cast to Number, so a non-numeric entry throws
        // ClassCastException.
        if (splashList == null || splashList.size < 4) {
            val reason = StringDecoder.decode("", "")
            AppLog.log(reason)
            callBack?.onCardAdShowFail(reason)
            return
        }
        AppLog.log(StringDecoder.decode("", "") + splashList)
        val adType2 = (splashList[0] as Number).toInt()
        val adFrequency1 = (splashList[1] as Number).toInt()
        val adFrequency2 = (splashList[2] as Number).toInt()
        val adFrequency3 = (splashList[3] as Number).toInt()
        // Entry 0 equal to 0 disables card ads.
        if (adType2 == 0) {
            val reason = StringDecoder.decode("", "")
            AppLog.log(reason)
            AnalyticsHelper.trackEvent(StringDecoder.decode("", ""))
            callBack?.onCardAdShowFail(reason)
            return
        }
        // With entry 1 = f1, the first f1 counts are skipped; f1 = 2 lets counts 1 and 2 fail and
        // 3 proceed.
        if (adFrequency1 != 0 && currentLaunchCount < adFrequency1 + 1) {
            val reason = StringDecoder.decode("", "") + adFrequency1 + StringDecoder.decode("", "") + currentLaunchCount
            AppLog.log(reason)
            AnalyticsHelper.trackEvent(StringDecoder.decode("", ""))
            callBack?.onCardAdShowFail(reason)
            return
        }
        if (adFrequency2 != 0) {
            // Entry 2 = f2 then shows every (f2+1)th count after that; f1 = 2, f2 = 1 gives count
            // 3 → 0 shows, 4 → 1 fails, 5 → 0 shows.
            val mod = (currentLaunchCount - adFrequency1 - 1) % (adFrequency2 + 1)
            if (mod != 0) {
                val reason = StringDecoder.decode("", "") + adFrequency2 + StringDecoder.decode("", "") + mod
                AppLog.log(reason)
                AnalyticsHelper.trackEvent(StringDecoder.decode("", ""))
                callBack?.onCardAdShowFail(reason)
                return
            }
        }
        if (adFrequency3 != 0) {
            // Entry 3 caps shows by CARD_SHOWN_KEY, which this method reads but does not
            // increment.
            val shownCount = PreferenceStore.getInstance().getInt(PreferenceStore.CARD_SHOWN_KEY)
            if (shownCount >= adFrequency3) {
                val reason = StringDecoder.decode("", "") + adFrequency3 + StringDecoder.decode("", "") + shownCount
                AppLog.log(reason)
                AnalyticsHelper.trackEvent(StringDecoder.decode("", ""))
                callBack?.onCardAdShowFail(reason)
                return
            }
        }
        AppLog.log(StringDecoder.decode("", ""))
        HandlerHolder.post { showCardAdNow(cardSize, marginLeft, marginTop, marginRight, marginBottom, rotation) }
    }

    fun showCardAdNow(cardSize: WCardAdSize, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int, rotation: Float) {
        // Size, margins and rotation are set on CardAdManager before AdRegistry.showCardAd is
        // called.
        CardAdManager.setCardSize(cardSize)
        CardAdManager.setMarginLeft(marginLeft)
        CardAdManager.setMarginTop(marginTop)
        CardAdManager.setMarginRight(marginRight)
        CardAdManager.setMarginBottom(marginBottom)
        CardAdManager.setRotation(rotation)
        AdRegistry.showCardAd()
    }

    // 按配置的开关、起始次数、间隔、上限决定是否展示插屏广告
    @JvmStatic
    fun showInterstitialAd() {
        if (System.currentTimeMillis() - lastInterstitialTime < 800L) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
            return
        }
        lastInterstitialTime = System.currentTimeMillis()
        val tag = AppLog.defaultTag
        AppLog.log(tag, StringDecoder.decode("", ""))
        AnalyticsHelper.trackInterstitialAdEvent(AdEvents.AD_REQUEST, 0f, 0, StringDecoder.decode("", ""), 2)

        // A persisted counter incremented on every accepted call, before the started check.
        val remaining: Int = PreferenceStore.getInstance().preferences.getInt(StringDecoder.decode("", ""), 0) + 1
        PreferenceStore.getInstance().putInt(remaining, StringDecoder.decode("", ""))
        if (!started) {
            val reason = StringDecoder.decode("", "")
            callBack?.onInterstitialShowFail(reason)
            AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, reason, 2)
            AppLog.log(tag, reason)
            return
        }
        // Parses interstitial ids from the config JSON only when AdConfigLoader has none yet.
        if (AdConfigLoader.interstitialIds == null) {
            AdConfigLoader.parseInterstitialIds(AdConfigLoader.readConfigJson())
        }
        val ids = AdConfigLoader.interstitialIds
        if (ids == null || ids.size < 4) {
            val reason = StringDecoder.decode("", "")
            callBack?.onInterstitialShowFail(reason)
            AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, reason, 2)
            AppLog.log(tag, reason)
            return
        }
        val adType: Int = (ids[0] as Number).toInt()
        val adFrequency1: Int = (ids[1] as Number).toInt()
        val adFrequency2: Int = (ids[2] as Number).toInt()
        val adFrequency3: Int = (ids[3] as Number).toInt()

        // Entry 0 equal to 0 disables interstitials.
        if (adType == 0) {
            val reason = StringDecoder.decode("", "")
            callBack?.onInterstitialShowFail(reason)
            AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
            AppLog.log(tag, reason)
            return
        }

        // Unlike the card gate there is no +1: with f1 = 3, counts 1 and 2 fail and 3 proceeds.
        if (adFrequency1 != 0 && remaining < adFrequency1) {
            val reason = StringDecoder.decode("", "") + remaining + StringDecoder.decode("", "") + adFrequency1
            callBack?.onInterstitialShowFail(reason)
            AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
            AppLog.log(tag, reason)
            return
        }

        if (adFrequency2 != 0) {
            // With f1 = 3 and f2 = 2, count 3 → 0 shows, 4 → 1 fails, 5 → 0 shows; f1 = 0 reduces
            // this to count % f2.
            val mod = (remaining - adFrequency1) % adFrequency2
            if (mod != 0) {
                val reason = StringDecoder.decode("", "") + mod + StringDecoder.decode("", "") + adFrequency2
                callBack?.onInterstitialShowFail(reason)
                AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                AppLog.log(tag, reason)
                return
            }
        }

        if (adFrequency3 != 0) {
            // Cap on INTERSTITIAL_SHOWN_KEY, which resetCountsAndFetchConfig zeroes each time init
            // runs.
            val trackerCount = PreferenceStore.getInstance().preferences.getInt(PreferenceStore.INTERSTITIAL_SHOWN_KEY, 0)
            if (trackerCount >= adFrequency3) {
                val reason = StringDecoder.decode("", "")
                callBack?.onInterstitialShowFail(reason)
                AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                AppLog.log(tag, reason)
                return
            }
        }

        showLoadingDialog()
        HandlerHolder.post {
            AdSdkManager.showInterstitialNow()
        }
    }

    fun showInterstitialNow() {
        AdRegistry.showInterstitial()
    }

    fun showMediationDebugger() {
        // Uses application, so it needs init to have run.
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    fun displayLoadingDialog() {
        try {
            val activity = activityRef.get() ?: return
            // Reuses the first dialog and skips show when it is already visible; any exception is
            // printed, not propagated.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(activity)
            }
            if (loadingDialog?.isShowing == true) return
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoadingDialog() {
        HandlerHolder.post { displayLoadingDialog() }
    }

    fun postDismissLoadingDialog() {
        HandlerHolder.post { dismissLoadingDialog() }
    }

    fun dismissLoadingDialog() {
        // Runs on the caller's thread; postDismissLoadingDialog is the posted variant.
        loadingDialog?.dismiss()
    }

    @JvmStatic
    fun initAdjust() {
        val config = sdkConfig
        // Does nothing when no config has been loaded.
        if (config != null) {
            val ajConfig = config.ajConfig
            val adjustConfig = AdjustConfig(application, ajConfig.token.trim(), StringDecoder.decode("", ""))
            // The app secret is set only with exactly five key parts; each goes through toLong, so
            // a non-numeric part throws NumberFormatException.
            if (ajConfig.key.size == 5) {
                adjustConfig.setAppSecret(
                        ajConfig.key[0].toLong(),
                        ajConfig.key[1].toLong(),
                        ajConfig.key[2].toLong(),
                        ajConfig.key[3].toLong(),
                        ajConfig.key[4].toLong()
                )
            }
            adjustConfig.setLogLevel(if (debugMode) LogLevel.DEBUG else LogLevel.SUPRESS)
            adjustConfig.setOnAttributionChangedListener { onAttributionChanged(it) }
            Adjust.onCreate(adjustConfig)
            val attribution = Adjust.getAttribution()
            AppLog.log(StringDecoder.decode("", "") + attribution)
            // Attribution already cached at startup is reported now if a callback exists;
            // otherwise it is parked for startSplash.
            if (attribution != null) {
                val back = callBack
                if (back != null) {
                    attributionPending = false
                    back.onAdjustCallBack(true)
                    AnalyticsHelper.setCampaignOnce(getCampaign())
                    AnalyticsHelper.setCreativeOnce(getCreative())
                } else {
                    // 回调尚未设置，等 startSplash 时补发
                    attributionPending = true
                }
            } else {
                // No attribution yet, so AttributionTimer polls for up to 8 s.
                startAttributionTimer()
            }
            AnalyticsHelper.trackDuration(StringDecoder.decode("", ""))
            // Each call registers another listener, so calling initAdjust twice would forward
            // every resume and pause to Adjust twice.
            application.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        }
    }

    fun loadSdkConfig(): SDKConfig? {
        if (sdkConfig != null) return sdkConfig
        val sb = StringBuilder()
        try {
            val assets = application.resources.assets
            val inputStream = assets.open(StringDecoder.decode("", ""))
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            // Lines are concatenated without separators, which JSON parsing tolerates.
            bufferedReader.forEachLine { sb.append(it) }
            bufferedReader.close()
            inputStreamReader.close()
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        sdkConfig = GsonHelper.fromJson(sb.toString(), SDKConfig::class.java)
        sdkConfig?.fool?.let { list ->
            if (list.isNotEmpty()) {
                // Trimmed, deduplicated entries join foolList, widening the check at the end of
                // init.
                list.forEach { if (!foolList.contains(it.trim())) foolList.add(it.trim()) }
            }
        }
        return sdkConfig
    }

    /**
     * Forwards every activity's resume and pause to Adjust, registered from initAdjust.
     */
    class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    // 等待 Adjust 归因结果，最长 8 秒，每秒检查一次
    class AttributionTimer : CountDownTimer(8000, 1000) {
        /**
         * As soon as attribution appears, the timer cancels itself so onFinish never runs, then
         * reports true.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (Adjust.getAttribution() != null) {
                cancelAttributionTimer()
                callBack?.onAdjustCallBack(true)
                trackAttribution()
            }
        }

        override fun onFinish() {
            // Marking the callback as sent stops a later onAttributionChanged from reporting a
            // second result.
            markAttributionCallbackSent()
            if (Adjust.getAttribution() == null) {
                callBack?.onAdjustCallBack(false)
            } else {
                callBack?.onAdjustCallBack(true)
                trackAttribution()
            }
        }
    }
}
