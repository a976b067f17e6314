/*
 * Holds the ad configuration and one provider per ad network, and picks which ad to show for
 * interstitial, reward video, card and banner requests. init fills adConfigs and registers a
 * provider for each business name the resolver recognizes; the show methods later read both maps.
 * showInterstitial and showRewardVideo walk an ordered id list: first ads AdManager reports ready,
 * then providers reporting isReady, otherwise a failure goes to the callback and analytics.
 * showCardAd walks its own list the same way, and all three end with verifyConfig. The fields
 * active, pendingShow and lastAdId link showAd, removeBanner, showCardAd and
 * closeCardAndRestoreBanner so a banner hidden for a card can be shown again.
 */
package ad.display

import ad.config.AdConfigLoader
import ad.core.AdController
import ad.core.AdNetworkResolver
import ad.core.AdProvider
import StringKeys.StringLookup
import analytics.AdEvents
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import android.app.Activity
import app.ads.BannerAd
import app.ads.IronSourceAds
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig

internal object AdRegistry {

    /**
     * Keyed by business name and filled only by init; a name the resolver returns null for never
     * gets an entry.
     */
    private val businessAdapters: LinkedHashMap<String, AdProvider> = linkedMapOf()
    /**
     * Keyed by ad type: show methods map an id through CodeMap.keyOf, then use the entry's
     * business field to find its provider in businessAdapters.
     */
    val adConfigs: LinkedHashMap<String, AdConfigBean> = linkedMapOf()
    /**
     * True while a banner is wanted; it is the only field here marked volatile.
     */
    @Volatile
    private var active = false
    /**
     * Id from the most recent showAd call, replayed by closeCardAndRestoreBanner.
     */
    private var lastAdId = 0
    /**
     * Set by showCardAd when it hides an active banner; closeCardAndRestoreBanner needs both this
     * and active before it shows the banner again.
     */
    var pendingShow = false

    /**
     * Must run before the show methods, or their fallback pass finds no providers.
     */
    fun init(activity: Activity, config: SDKConfig, resolver: AdNetworkResolver) {
        // clear() runs first so a repeated init replaces the entries instead of adding to them;
        // two puts under equal keys keep only the later bean.
        adConfigs.apply {
            clear()
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
            put(StringLookup.lookup("", ""), AdConfigBean(StringLookup.lookup("", ""), StringLookup.lookup("", ""), StringLookup.lookup("", ""), ""))
        }.forEach {
            AppLog.log(StringLookup.lookup("", "") + it.value.business + StringLookup.lookup("", "") + it.value.type + "]")
        }

        // Only the first bean gets an app key, trimmed from config; the other two pass an empty
        // one.
        arrayListOf(
            BusinessBean(StringLookup.lookup("", ""), config.isAppKey.trim()),
            BusinessBean(StringLookup.lookup("", ""), ""),
            BusinessBean(StringLookup.lookup("", ""), "")
        ).forEach {
            // initialize runs before the provider is stored, so if it throws, that business stays
            // unregistered and the remaining beans are not processed.
            resolver.resolve(it.name)?.apply { initialize(activity, it.appKey); businessAdapters[it.name] = this }
        }
    }

    // Throws unless at least one configured entry passes the FoolTools check for the application.
    fun verifyConfig() {
        var legal = false
        // An empty foolList leaves legal false, so the method throws; the loop stops at the first
        // entry that passes.
        for (fool in AdSdkManager.foolList) {
            if (FoolTools.isFool(AdSdkManager.application, fool.trim())) {
                legal = true
                break
            }
        }
        if (!legal) throw IllegalArgumentException(StringLookup.lookup("", ""))
        AppLog.log(StringLookup.lookup("", ""))
    }

    // ==================== 展示逻辑 ====================

    fun showInterstitial() {
        // Candidates come from getBannerIds, and list order is priority order.
        val excitationConfigs = AdConfigLoader.getBannerIds()
        val ids = excitationConfigs
        if (!ids.isNullOrEmpty()) {
            var showed = false
            for (id in ids) {
                val adType = CodeMap.keyOf(id)
                // This type is skipped only in the first pass; the fallback loop below does not
                // exclude it.
                when (adType) {
                    StringLookup.lookup("", "") -> {
                        AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                        continue
                    }
                }

                // The run receiver goes unused; the test is just AdManager.isAdReady(adType).
                if (!AdManager.activeAds.run { AdManager.isAdReady(adType) }) {
                    AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                    continue
                }
                AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                AdManager.showReadyAd(adType, StringLookup.lookup("", ""))
                showed = true
                break
            }

            // Fallback pass: an id counts only if its type has a config entry, that config's
            // business has a registered provider, and the provider reports isReady. Example: id
            // maps to type T, adConfigs[T].business is B, businessAdapters[B].isReady() is true,
            // so showLoadedAd(T) runs and the loop ends.
            if (!showed) {
                for (id in ids) {
                    val adType = CodeMap.keyOf(id)
                    val config = adConfigs[adType] ?: continue
                    if (!businessAdapters.containsKey(config.business)) continue
                    val adAdapter = businessAdapters[config.business] ?: continue
                    if (!adAdapter.isReady()) continue
                    AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                    AdManager.showLoadedAd(adType, StringLookup.lookup("", ""))
                    showed = true
                    break
                }
            }

            // Reached when neither pass showed anything; the callback, a SHOW_FAIL event with 0.0f
            // and 999999, and a loading-dialog dismissal all follow.
            if (!showed) {
                val msg = StringLookup.lookup("", "")
                AppLog.log(msg)
                AdSdkManager.callBack?.onInterstitialShowFail(msg)
                AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999, msg)
                AdSdkManager.postDismissLoadingDialog()
            }
        } else {
            val message = StringLookup.lookup("", "")
            AppLog.log(message)
            AdSdkManager.callBack?.onInterstitialShowFail(message)
            AnalyticsHelper.trackInterstitialAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999, message)
            AdSdkManager.postDismissLoadingDialog()
        }
        // Runs after success and failure alike, so an ad can already be on screen when this
        // throws.
        verifyConfig()
    }

    /**
     * Same two-pass selection as showInterstitial, but ids come from getFeedIds and failures use
     * the reward-video callback and event.
     */
    fun showRewardVideo() {
        val excitationConfigs = AdConfigLoader.getFeedIds()
        val ids = excitationConfigs
        if (!ids.isNullOrEmpty()) {
            var showed = false
            for (id in ids) {
                val adType = CodeMap.keyOf(id)
                when (adType) {
                    StringLookup.lookup("", "") -> {
                        AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                        continue
                    }
                }

                if (!AdManager.activeAds.run { AdManager.isAdReady(adType) }) {
                    AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                    continue
                }
                AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                AdManager.showReadyAd(adType, StringLookup.lookup("", ""))
                showed = true
                break
            }

            if (!showed) {
                for (id in ids) {
                    val adType = CodeMap.keyOf(id)
                    val config = adConfigs[adType] ?: continue
                    if (!businessAdapters.containsKey(config.business)) continue
                    val adAdapter = businessAdapters[config.business] ?: continue
                    if (!adAdapter.isReady()) continue
                    AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                    AdManager.showLoadedAd(adType, StringLookup.lookup("", ""))
                    showed = true
                    break
                }
            }

            if (!showed) {
                val msg = StringLookup.lookup("", "")
                AppLog.log(msg)
                AdSdkManager.callBack?.onRewardVideoShowFail(msg)
                AnalyticsHelper.trackRewardAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999, msg)
                AdSdkManager.postDismissLoadingDialog()
            }

        } else {
            val message = StringLookup.lookup("", "")
            AppLog.log(message)
            AdSdkManager.callBack?.onRewardVideoShowFail(message)
            AnalyticsHelper.trackRewardAdEvent(AdEvents.SHOW_FAIL, 0.0f, 999999, message)
            AdSdkManager.postDismissLoadingDialog()
        }
        verifyConfig()
    }

    fun showCardAd() {
        // removeBanner clears active and destroys the banner slot, which is why active is set back
        // afterwards; pendingShow tells closeCardAndRestoreBanner to call showAd again.
        if (active) {
            pendingShow = true
            removeBanner()
            // the banner is still wanted: it comes back when the card closes
            active = true
        }

        val excitationConfigs = AdConfigLoader.getExcitationIds()
        val ids = excitationConfigs
        var cardShowing = false
        if (!ids.isNullOrEmpty()) {
            var handled = false
            for (id in ids) {
                val adType = CodeMap.keyOf(id)
                // One type is shown through AdManager if ready; another through CardAdManager if
                // available, which sets cardShowing; an unavailable card just moves on to the next
                // id, and every other type is skipped.
                when {
                    adType == StringLookup.lookup("", "") -> {
                        if (!AdManager.activeAds.run { AdManager.isAdReady(adType) }) {
                            AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                            continue
                        }
                        AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                        AdManager.showReadyAd(adType, StringLookup.lookup("", ""))
                        handled = true
                        break
                    }

                    adType == StringLookup.lookup("", "") -> {
                        if (CardAdManager.isAdAvailable()) {
                            AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                            cardShowing = true
                            CardAdManager.showCard()
                            break
                        } else {
                            AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                        }
                    }

                    else -> {
                        AppLog.log(StringLookup.lookup("", "") + adType + StringLookup.lookup("", ""))
                        continue
                    }
                }

            }

            // Failure is reported only when neither branch succeeded, and it goes to
            // trackErrorEvent, not a per-format SHOW_FAIL event.
            if (!handled && !cardShowing) {
                val message = StringLookup.lookup("", "")
                AppLog.log(message)
                AdSdkManager.callBack?.onCardAdShowFail(message)
                AnalyticsHelper.trackErrorEvent(message)
                AdSdkManager.postDismissLoadingDialog()
            }
        } else {
            val message = StringLookup.lookup("", "")
            AppLog.log(message)
            AdSdkManager.callBack?.onCardAdShowFail(message)
            AnalyticsHelper.trackErrorEvent(message)
            AdSdkManager.postDismissLoadingDialog()
        }
        verifyConfig()
    }

    /**
     * adId is only stored; which banner shows depends on readiness, not on the id.
     */
    fun showAd(adId: Int) {
        // Closing a card can itself call showAd with the previous lastAdId before this call goes
        // on with the new id.
        if (CardAdManager.isShowing) {
            closeCardAndRestoreBanner()
        }
        lastAdId = adId
        // active becomes true before the branches run, and the failure branch does not reset it.
        active = true
        // Priority: an AdManager ad reported ready, then IronSourceAds when ready, otherwise a
        // banner show failure.
        when {
            AdManager.activeAds.run { AdManager.isAdReady(StringLookup.lookup("", "")) } -> {
                AppLog.log(AppLog.defaultTag, StringLookup.lookup("", ""))
                AdManager.showReadyAd(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                return
            }

            IronSourceAds.isReady() -> {
                AppLog.log(AppLog.defaultTag, StringLookup.lookup("", ""))
                AdManager.showLoadedAd(StringLookup.lookup("", ""), StringLookup.lookup("", ""))
                return
            }

            else -> {
                val message = StringLookup.lookup("", "")
                AppLog.log(AppLog.defaultTag, message)
                AdSdkManager.callBack?.onBannerShowFail(message)
                AnalyticsHelper.trackBannerAdEvent(AdEvents.SHOW_FAIL)
            }
        }
    }

    /**
     * active is cleared even when no banner slot exists; the destroy, CLOSE event and
     * onBannerRemoved callback happen only for a BannerAd slot.
     */
    fun removeBanner() {
        active = false
        val adControllerMap = AdManager.activeAds
        if (adControllerMap.containsKey(StringLookup.lookup("", ""))) {
            // The cast throws if the stored value is neither null nor an AdController.
            val adSlot = (adControllerMap[StringLookup.lookup("", "")] as AdController?)?.adSlot
            if (adSlot is BannerAd) {
                adSlot.destroy()
                AnalyticsHelper.trackBannerAdEvent(AdEvents.CLOSE)
                AdSdkManager.callBack?.onBannerRemoved()
            }
        }
    }

    /**
     * The banner is shown again, with the stored id, only when pendingShow and active are both
     * true.
     */
    fun closeCardAndRestoreBanner() {
        CardAdManager.hideCard()
        if (pendingShow && active) showAd(lastAdId)
    }

    fun isActive(): Boolean = active

    fun getLastAdId(): Int = lastAdId

    /**
     * Returns the map itself, so changes made through it affect the providers the show methods
     * find.
     */
    fun getBusinessAdapters(): LinkedHashMap<String, AdProvider> = businessAdapters
}
