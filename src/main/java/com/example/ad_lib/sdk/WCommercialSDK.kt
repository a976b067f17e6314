/*
 * Exposes one app-facing object that passes ad display, activity lifecycle events, billing,
 * Facebook login, review requests and vibration on to AdSdkManager and related singletons. State
 * is shared through AdSdkManager (its initialized flag, application and activity reference) and
 * through PreferenceStore, which holds the stored ad ID, the remove-ad flag and the Facebook info
 * JSON. Most methods delegate straight away with no checks of their own. getGaId, loginFB, vibrate
 * and vibrateCancel first test AdSdkManager.initialized, and log and stop early when it is false.
 */
package com.example.ad_lib.sdk

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import analytics.AdIdStore
import analytics.AppLog
import analytics.GsonHelper
import analytics.PreferenceStore
import analytics.VibrationUtils
import app.billing.PurchaseManager
import app.network.NetworkMonitor
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import login.FacebookLogin
import StringKeys.StringLookup as StringDecoder
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils

object WCommercialSDK {

    /**
     * Initialize the SDK.
     *
     * @param application Application used for all initializations.
     */
    fun init(
        application: Application,
    ) {
        AdSdkManager.init(application)

    }

    fun initFirebaseMessage(
        activity: Activity,
        messageIntent: Intent,
    ) {
        AdSdkManager.initFirebaseMessage(activity, messageIntent)
    }


    /**
     * Show a banner ad.
     */

    fun showBannerAd() {
        // The no-argument form always uses location 0. The overload near the end of the object
        // passes a caller-chosen location.
        AdSdkManager.showBannerAd(0)
    }

    fun hideBannerAd() {
        AdSdkManager.hideBannerAd()
    }

    /**
     * Show a card ad.
     */
    fun showCardAd(
        size: WCardAdSize,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int,
        rotate: Float,
    ) {
        AdSdkManager.showCardAd(
            size,
            leftMargin,
            topMargin,
            rightMargin,
            bottomMargin,
            rotate
        )
    }


    fun hideCardAd() {
        AdSdkManager.hideCardAd()
    }

    /**
     * Show an interstitial ad.
     */

    fun showInterAd() {
        AdSdkManager.showInterstitialAd()

    }

    /**
     * Show a rewarded video ad.
     */
    fun showRewardAd() {
        AdSdkManager.showRewardVideoAd()

    }

    /**
     * Retrieve the advertising ID.
     * @return The stored ad ID, or an empty string if the SDK is not initialized.
     */
    fun getGaId(): String? {
        // Before initialization this returns an empty string rather than null, so callers can tell
        // it apart from a stored ID that is missing.
        if (!AdSdkManager.initialized) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
            return ""
        }
        // The ID is read from preferences only when the cached value is null or empty, and the
        // result is cached in AdIdStore. If preferences hold no entry, null is cached and
        // returned, and the next call reads preferences again.
        if (TextUtils.isEmpty(AdIdStore.advertisingId)) {
            AdIdStore.advertisingId =
                PreferenceStore.getInstance().preferences.getString(StringDecoder.decode("", ""), null)
        }
        return AdIdStore.advertisingId
    }

    /**
     * Forward the activity's pause to the SDK.
     */

    fun onPause(activity: Activity) {
        AdSdkManager.pauseIronSource(activity)
    }

    /**
     * Forward the activity's resume to the SDK.
     */

    fun onResume(activity: Activity) {
        AdSdkManager.resumeIronSource(activity)
    }

    /**
     * Clean up the timer and network callbacks.
     */
    fun onDestroy() {
        AdSdkManager.cancelAttributionTimer()
        // Besides unregistering callbacks, teardown also asks PurchaseManager to refresh
        // purchases.
        PurchaseManager.refreshPurchases()
        NetworkMonitor.unregisterNetworkCallback()
    }

    /**
     * Forward the activity result to the SDK.
     */

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AdSdkManager.forwardActivityResult(requestCode, resultCode, data)
    }


    /**
     * Forward permission request results to the SDK.
     */

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        AdSdkManager.onPermissionResult(requestCode, permissions, grantResults)
    }

    fun setRemoveAd(isRemoveAd: Boolean) {
        val pref = PreferenceStore.getInstance()
        // This persists the flag in PreferenceStore. isRemoveAd below reads through AdSdkManager
        // instead of this preference directly.
        pref.putBoolean(isRemoveAd, StringDecoder.decode("", ""))
    }


    fun isRemoveAd(): Boolean {
        return AdSdkManager.isRemoveAd()

    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        return AdSdkManager.isPurchased(productId)
    }

    /**
     * Trigger the Facebook login process.
     */

    fun loginFB() {
        if (!AdSdkManager.initialized) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        } else {
            // If no activity is currently held, the login request is dropped with no log and no
            // callback.
            val activity: Activity? = AdSdkManager.activityRef.get()
            if (activity != null) {
                FacebookLogin.loginWithFacebook(activity)
            }
        }
    }

    /**
     * Show the mediation debugger.
     */
    fun showMediationDebugger() {
        AdSdkManager.showMediationDebugger()

    }

    /**
     * Enable or disable debug logging.
     *
     * @param isOpenLog true to enable logging, false to disable
     */
    fun setOpenLog(isOpenLog: Boolean) {
        // This only sets AdSdkManager's debugMode flag. Whatever logging depends on it happens
        // elsewhere.
        AdSdkManager.debugMode = isOpenLog
    }

    fun registerSDKCallBack(activity: Activity, adCallBack: WCommercialSDKCallBack) {
        // Registering the listener is done together with starting the splash flow on the given
        // activity, so the activity passed here matters.
        AdSdkManager.startSplash(activity, adCallBack)

    }

    fun requestReview(activity: Activity) {
        AdSdkManager.requestReview(activity)

    }

    /**
     * Get FaceBookInfo.
     */

    fun getFaceBookInfo(): FaceBookInfo? {
        // Facebook info is kept as a JSON string. A missing or empty entry yields null, and any
        // other value is parsed with Gson into FaceBookInfo.
        val string =
            PreferenceStore.getInstance().preferences.getString(StringDecoder.decode("", ""), null)
        if (!TextUtils.isEmpty(string)) {
            return GsonHelper.fromJson<FaceBookInfo?>(string, FaceBookInfo::class.java)
        }
        return null
    }

    /**
     * Returns the creative user property.
     */
    fun getUserPropertyCreative(): String {
        return AdSdkManager.getCreative()
    }

    /**
     * Returns the campaign user property.
     */
    fun getUserPropertyCampaign(): String {
        return  AdSdkManager.getCampaign()

    }


    fun getOnlineConfig(): String {
        // A null config from the loader becomes an empty string, so callers never receive null.
        return AdConfigLoader.readConfigJson().orEmpty()
    }

    fun getProductList(): MutableList<ProductInfo> {
        // The product list comes back unfiltered from PurchaseManager, typed as mutable.
        return PurchaseManager.productInfos

    }

    fun getPurchaseInfoList(): List<PurchaseInfo> {
        return PurchaseManager.purchases
    }

    fun purchase(activity: Activity, productId: String) {
        AdSdkManager.purchase(activity, productId)
    }


    fun subscribe(activity: Activity, productId: String) {
        AdSdkManager.subscribe(activity, productId)
    }


    fun vibrate(milliseconds: Long) {
        if (!AdSdkManager.initialized) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        } else {
            // The application context is used instead of an activity, so vibration does not depend
            // on the held activity reference.
            VibrationUtils.vibrate(
                AdSdkManager.application, milliseconds
            )
        }

    }

    fun vibrateCancel() {
        if (!AdSdkManager.initialized) {
            AppLog.log(AppLog.defaultTag, StringDecoder.decode("", ""))
        } else {
            VibrationUtils.cancelVibration(AdSdkManager.application)
        }

    }

    /**
     * Show banner ad
     */
    fun showBannerAd(location: Int) {
        AdSdkManager.showBannerAd(location)
    }

    /**
     * Vibrates with a custom pattern and repeat value.
     */
    fun vibrate(
        pattern: LongArray,
        repeat: Int,
    ) {
        // Unlike the single-duration overload, this one does no initialized check here and leaves
        // that to AdSdkManager.
        AdSdkManager.vibrate(pattern, repeat)
    }


}
