/*
 * Defines the listener the app hands to registerSDKCallBack. It receives show, removal, close and
 * failure events for banner, card, interstitial and rewarded ads, along with Facebook login,
 * review, purchase and Adjust attribution results.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Callback interface for SDK events including ads, billing, Facebook login, and Adjust attribution.
 */
interface WCommercialSDKCallBack {

    fun onBannerShow()

    fun onBannerRemoved()

    fun onBannerShowFail(msg: String)

    fun onCardAdShow()

    fun onCardAdRemoved()

    fun onCardAdShowFail(msg: String)

    /**
     * In Kotlin, overriding methods inherit these defaults and cannot redeclare them, so a caller
     * that omits actualAdType gets 2 for interstitial events.
     */
    fun onInterstitialClose(actualAdType: Int = 2)

    fun onInterstitialShowFail(
        msg: String,
        actualAdType: Int = 2,
    )

    fun onInterstitialShow(actualAdType: Int = 2)

    /**
     * Rewarded-video events default actualAdType to 1 when a caller omits it.
     */
    fun onRewardVideoShow(actualAdType: Int = 1)


    fun onRewardVideoShowFail(
        msg: String,
        actualAdType: Int = 1,
    )

    fun onRewardVideoFinish(actualAdType: Int = 1)
    fun onRewardVideoClose(actualAdType: Int = 1)

    fun onFbSuccess(msg: FaceBookInfo)

    fun onFbCancel()

    fun onFbError(msg: String)

    fun onReviewTriggerFail(errorMsg: String)

    fun onPurchaseSuccess(purchases: PurchaseInfo)

    fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String)

    fun onPurchasedProductsFetched(
        productType: ProductType,
        purchases: MutableList<PurchaseInfo?>,
    )

    /**
     * This is the only method with a body, so implementers may leave it out, and then Adjust
     * results are ignored.
     */
    fun onAdjustCallBack(isSuccess: Boolean) {}
}
