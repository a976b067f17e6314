/*
 * Wraps a BillingConnector in one process-wide object that sets up Google Play products from a
 * GpConfig, starts purchases and subscriptions, and reacts to billing events. initialize must
 * succeed first. It fills priceMap, builds and connects the connector with auto-acknowledge and
 * auto-consume, and attaches one listener. Until then the other entry points do nothing or report
 * failure. The listener stores products and acknowledged purchases in the public lists, sets a
 * per-product flag in PreferenceStore that isPurchased reads back, forwards results to
 * AdSdkManager.callBack and reports revenue to analytics and Adjust. pendingProductId ties the
 * most recently started purchase to a later billing error.
 */
package app.billing

import ad.display.AdSdkManager
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.PreferenceStore
import analytics.ToastUtils
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import StringKeys.StringLookup as StringDecoder

/**
 * 购买管理器
 * 单例模式，管理Google Play内购功能
 * 
 * 使用方式:
 * ```
 * PurchaseManager.initialize(application, gpConfig)
 * PurchaseManager.purchaseInApp(activity, productId)
 * ```
 */
object PurchaseManager {

    /**
     * Only touched behind a hasInitialized check, so it is never read before initialize assigns
     * it; reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var billingManager: BillingConnector
    /**
     * Becomes true only at the very end of initialize, so an early return (null config or
     * isNeedPurchase false) leaves it false and a later call can still try again.
     */
    private var hasInitialized = false
    /**
     * Appended to by both the acknowledge event and the purchased-products fetch; nothing in this
     * object clears it.
     */
    val purchases = ArrayList<PurchaseInfo>()
    /**
     * Appended to on every products fetch and never cleared here.
     */
    val productInfos = ArrayList<ProductInfo>()
    /**
     * Keyed by the product id as given in the config, while the value is the trimmed dollar_price;
     * the connector gets the trimmed id, so " gold " is stored under " gold " but sent as "gold".
     */
    val priceMap = HashMap<String, String>()
    /**
     * Set by each purchase start and never cleared, so a billing error is always attributed to the
     * most recently started product.
     */
    private var pendingProductId: String? = null

    /**
     * A null config is rejected before the already-initialized check, and any repeat call after a
     * successful setup returns silently.
     */
    fun initialize(application: Application, gpConfig: GpConfig?) {
        if (gpConfig == null) {
            AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        if (hasInitialized) {
            return
        }

        if (!gpConfig.isNeedPurchase) {
            AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        // A null consumableIds list leaves this empty, and the connector is still given the empty
        // list; the two lists below follow the same rule.
        val inAppList = ArrayList<String>()
        if (gpConfig.consumableIds != null) {
            gpConfig.consumableIds?.forEach {
                priceMap[it.productId] = it.dollar_price.trim()
                inAppList.add(it.productId.trim())
            }
        }

        val oneTimeFreeTrialList = ArrayList<String>()
        if (gpConfig.nonConsumableIds != null) {
            gpConfig.nonConsumableIds?.forEach {
                priceMap[it.productId] = it.dollar_price.trim()
                oneTimeFreeTrialList.add(it.productId.trim())
            }
        }

        val subsList = ArrayList<String>()
        if (gpConfig.subscribeIds != null) {
            gpConfig.subscribeIds?.forEach {
                priceMap[it.productId] = it.dollar_price.trim()
                subsList.add(it.productId.trim())
            }
        }

        // The listener is attached only after connect(), at the end of this method, and the
        // connector is told to acknowledge and consume purchases on its own.
        billingManager = BillingConnector(application, gpConfig.license_key?.trim())
            .setConsumableIds(inAppList)
            .setNonConsumableIds(oneTimeFreeTrialList)
            .setSubscriptionIds(subsList)
            .autoAcknowledge()
            .autoConsume()
            .enableLogging()
            .connect()

        val purchaseListener = object : PurchaseListener {
            // Only logs and dismisses the loading dialog; success is recorded later, in the
            // acknowledge or consume callbacks.
            override fun onProductsPurchased(purchaseList: List<PurchaseInfo>) {
                AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseList.size)
                purchaseList.forEach { purchaseInfo ->
                    AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.getProduct() + StringDecoder.decode("", "") + purchaseInfo.getQuantity())
                }
                AdSdkManager.postDismissLoadingDialog()
            }

            override fun onProductsFetched(products: List<ProductInfo>) {
                products.forEach { product ->
                    AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + product.getProduct() + StringDecoder.decode("", "") + product.getSkuProductType())
                    productInfos.add(product)
                }
            }

            // The parameter name hides the object's purchases list, hence the qualified
            // PurchaseManager.purchases below. Only acknowledged entries are recorded and stored,
            // but the host callback receives the full list, unacknowledged ones included.
            override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) {
                when (productType) {
                    ProductType.INAPP -> AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                    ProductType.SUBS -> AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                    ProductType.COMBINED -> AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
                    else -> AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
                purchases.forEach { purchase ->
                    AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchase.getProduct() + StringDecoder.decode("", "") + purchase.getSkuProductType() + StringDecoder.decode("", "") + purchase.isAcknowledged)
                    if (purchase.isAcknowledged) {
                        recordPurchase(purchase.getProduct())
                        PurchaseManager.purchases.add(purchase)
                    }
                }
                AdSdkManager.callBack?.onPurchasedProductsFetched(productType, purchases.toMutableList())
            }

            // Stores the purchase, sets its flag, and notifies success. The extra trackEvent2 call
            // is skipped for subscriptions, and revenue is tracked for every type.
            override fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo) {
                AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.getProduct())
                purchases.add(purchaseInfo)
                recordPurchase(purchaseInfo.getProduct())
                AdSdkManager.callBack?.onPurchaseSuccess(purchaseInfo)
                if (purchaseInfo.getSkuProductType() != SkuProductType.SUBSCRIPTION) {
                    AnalyticsHelper.trackEvent2(purchaseInfo.getProduct())
                }
                trackRevenue(purchaseInfo)
            }

            // Unlike the acknowledge path, a consumed purchase is not added to the purchases list,
            // and trackEvent2 fires whatever the product type.
            override fun onPurchaseConsumed(purchaseInfo: PurchaseInfo) {
                AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.getProduct())
                recordPurchase(purchaseInfo.getProduct())
                AdSdkManager.callBack?.onPurchaseSuccess(purchaseInfo)
                AnalyticsHelper.trackEvent2(purchaseInfo.getProduct())
                trackRevenue(purchaseInfo)
            }

            override fun onBillingError(billingConnector: BillingConnector, billingResponse: BillingResponse) {
                // This branch only logs error types that are not listed; all real handling happens
                // below, for every type.
                when (billingResponse.errorType) {
                    ErrorType.CLIENT_NOT_READY,
                    ErrorType.CLIENT_DISCONNECTED,
                    ErrorType.PRODUCT_NOT_EXIST,
                    ErrorType.CONSUME_ERROR,
                    ErrorType.CONSUME_WARNING,
                    ErrorType.ACKNOWLEDGE_ERROR,
                    ErrorType.ACKNOWLEDGE_WARNING,
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR,
                    ErrorType.BILLING_ERROR,
                    ErrorType.USER_CANCELED,
                    ErrorType.SERVICE_UNAVAILABLE,
                    ErrorType.BILLING_UNAVAILABLE,
                    ErrorType.ITEM_UNAVAILABLE,
                    ErrorType.DEVELOPER_ERROR,
                    ErrorType.ERROR,
                    ErrorType.ITEM_ALREADY_OWNED,
                    ErrorType.ITEM_NOT_OWNED -> {
                        // 已知错误类型不做额外处理
                    }
                    else -> AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }

                AppLog.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + billingResponse.errorType + StringDecoder.decode("", "") + billingResponse.responseCode + StringDecoder.decode("", "") + billingResponse.debugMessage)
                // BILLING_ERROR is only logged: no analytics, toast, fail callback or dialog
                // dismissal. For any other type the toast shows debugMessage, or the error type
                // name when the message is null or empty.
                if (ErrorType.BILLING_ERROR != billingResponse.errorType) {
                    pendingProductId?.let { productId ->
                        AnalyticsHelper.trackEventWithProps(productId, billingResponse.errorType.toString(), billingResponse.debugMessage)
                    }
                    if (TextUtils.isEmpty(billingResponse.debugMessage)) {
                        ToastUtils.showToast(billingResponse.errorType.toString())
                    } else {
                        ToastUtils.showToast(billingResponse.debugMessage)
                    }
                    AdSdkManager.callBack?.onPurchaseFail(billingResponse.responseCode, billingResponse.errorType.toString(), billingResponse.debugMessage)
                    AdSdkManager.postDismissLoadingDialog()
                }
            }
        }

        billingManager.setBillingEventListener(purchaseListener)
        hasInitialized = true
    }

    /**
     * Does nothing at all before initialize has succeeded.
     */
    fun refreshPurchases() {
        if (hasInitialized) {
            billingManager.refreshPurchases()
        }
    }

    /**
     * The pending id is set before the flow starts so that an error can name it. checkHostPackage
     * runs after the purchase has been launched, so its exception reaches the caller with the flow
     * already under way. Before initialize, the caller instead gets the dialog dismissed and a
     * failure with code 999999 and PRODUCT_NOT_EXIST.
     */
    fun purchaseInApp(activity: Activity, productId: String) {
        if (hasInitialized) {
            pendingProductId = productId
            billingManager.purchase(activity, productId)
            checkHostPackage()
        } else {
            AdSdkManager.postDismissLoadingDialog()
            AdSdkManager.callBack?.onPurchaseFail(999999, ErrorType.PRODUCT_NOT_EXIST.toString(), StringDecoder.decode("", ""))
        }
    }

    /**
     * Same flow as purchaseInApp, but it starts the connector's subscribe path.
     */
    fun purchaseSubscription(activity: Activity, productId: String) {
        if (hasInitialized) {
            pendingProductId = productId
            billingManager.subscribe(activity, productId)
            checkHostPackage()
        } else {
            AdSdkManager.postDismissLoadingDialog()
            AdSdkManager.callBack?.onPurchaseFail(999999, ErrorType.PRODUCT_NOT_EXIST.toString(), StringDecoder.decode("", ""))
        }
    }

    /**
     * Reads the flag written by recordPurchase under the same prefix plus product id. The flag is
     * only ever set to true in this object, so once recorded it stays set.
     */
    fun isPurchased(productId: String): Boolean {
        val key = StringDecoder.decode("", "") + productId
        return PreferenceStore.getInstance().getBoolean(key)
    }

    private fun recordPurchase(productId: String) {
        val key = StringDecoder.decode("", "") + productId
        PreferenceStore.getInstance().putBoolean(true, key)
    }

    /**
     * Price micros are divided by 1e6 to get units. Analytics receives units × 1000 with type 2
     * for subscriptions and 1 otherwise, while Adjust receives plain units. Example: 1990000
     * micros gives 1.99, so analytics gets 1990.0 and Adjust gets 1.99.
     */
    private fun trackRevenue(purchaseInfo: PurchaseInfo) {
        if (purchaseInfo.getSkuProductType() == SkuProductType.SUBSCRIPTION) {
            // Takes the first pricing phase of the first subscription offer. A null anywhere in
            // the chain makes the amount 0.0, and the currency falls back to the decoded default.
            val priceAmountMicros = purchaseInfo.productInfo?.getSubscriptionOfferDetails()?.get(0)?.getPricingPhases()?.getPricingPhaseList()?.get(0)?.getPriceAmountMicros()
            val priceCurrencyCode = purchaseInfo.productInfo?.getSubscriptionOfferDetails()?.get(0)?.getPricingPhases()?.getPricingPhaseList()?.get(0)?.getPriceCurrencyCode()
            AnalyticsHelper.trackValueEvent2((priceAmountMicros?.div(1e6) ?: 0.0) * 1000, 2, purchaseInfo.getProduct(), priceCurrencyCode ?: StringDecoder.decode("", ""))
            
            // 追踪Adjust收入事件
            val gpConfig = AdSdkManager.loadSdkConfig()?.gpConfig
            // An Adjust event is sent only when the configured key is non-empty after trimming;
            // the config is reloaded on every call.
            val adjustEventKey = gpConfig?.adjust_event_key?.trim()
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val adjustEvent = AdjustEvent(adjustEventKey)
                adjustEvent.setRevenue(priceAmountMicros?.div(1e6) ?: 0.0, priceCurrencyCode ?: StringDecoder.decode("", ""))
                Adjust.trackEvent(adjustEvent)
            }
        } else {
            // One-time products read their price from the one-time offer, with the same null
            // fallbacks as the subscription branch.
            val priceAmountMicros = purchaseInfo.productInfo?.getOneTimePurchaseOfferDetails()?.getPriceAmountMicros()
            val priceCurrencyCode = purchaseInfo.productInfo?.getOneTimePurchaseOfferDetails()?.getPriceCurrencyCode()
            AnalyticsHelper.trackValueEvent2((priceAmountMicros?.div(1e6) ?: 0.0) * 1000, 1, purchaseInfo.getProduct(), priceCurrencyCode ?: StringDecoder.decode("", ""))
            
            // 追踪Adjust收入事件
            val gpConfig = AdSdkManager.loadSdkConfig()?.gpConfig
            val adjustEventKey = gpConfig?.adjust_event_key?.trim()
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val adjustEvent = AdjustEvent(adjustEventKey)
                adjustEvent.setRevenue(priceAmountMicros?.div(1e6) ?: 0.0, priceCurrencyCode ?: StringDecoder.decode("", ""))
                Adjust.trackEvent(adjustEvent)
            }
        }
    }

    /**
     * Stops at the first entry in AdSdkManager.foolList for which FoolTools.isFool returns true.
     * If none matches, including when the list is empty, it throws IllegalArgumentException, and
     * the log line after the check is reached only on a match.
     */
    fun checkHostPackage() {
        val fools = AdSdkManager.foolList
        var found = false
        for (fool in fools) {
            if (FoolTools.isFool(AdSdkManager.application, fool.trim())) {
                found = true
                break
            }
        }
        if (!found) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        AppLog.log(StringDecoder.decode("", ""))
    }
}
