/*
 * The builder-style setters must run before connect, because they fill the id lists and flags that
 * connect, skuOf and settle read. After connect, purchases arrive by two paths: the startup chain
 * of product queries followed by owned-purchase queries, and launchBillingFlow results that return
 * through the client listener into onPurchasesUpdated. Both paths pass purchases through verified
 * and then settle. Every failure, whether from the store or from the connector's own checks, ends
 * in error and the listener's onBillingError. The products list is the shared state: fetches fill
 * it, and launch and verified look products up in it.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Drives the Play Billing client: on connect it fetches the configured products, then the owned purchases of each
 * type. A purchase counts only once LicenseVerifier accepts its signature; then consumables are consumed
 * (autoConsume) and the rest acknowledged (autoAcknowledge). Errors the connector finds itself carry code 99.
 */
class BillingConnector(context: Context, private val licenseKey: String?) {
    /**
     * The setters append to these lists rather than replace them. skuOf reads them to type each
     * product and purchase.
     */
    private val consumableIds = ArrayList<String>()
    private val nonConsumableIds = ArrayList<String>()
    private val subscriptionIds = ArrayList<String>()
    /**
     * This list only grows, as each successful fetch appends to it. Until the first fetch answers,
     * launch finds nothing here and reports PRODUCT_NOT_EXIST.
     */
    private val products = ArrayList<ProductInfo>()
    /**
     * Both flags start false, and then settle leaves every purchase as the store returned it.
     */
    private var shouldAcknowledge = false
    private var shouldConsume = false
    private var logging = false
    private var listener: PurchaseListener? = null
    /**
     * The client is built at construction, and the listener sends every store purchase update to
     * onPurchasesUpdated. The Play Billing library requires pending purchases to be enabled before
     * build().
     */
    private val client = BillingClient.newBuilder(context)
        .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        .enablePendingPurchases()
        .build()

    /**
     * Each setter returns this via apply, so a connector is set up in one chain ending in
     * connect().
     */
    fun setConsumableIds(ids: List<String>) = apply { consumableIds.addAll(ids) }

    fun setNonConsumableIds(ids: List<String>) = apply { nonConsumableIds.addAll(ids) }

    fun setSubscriptionIds(ids: List<String>) = apply { subscriptionIds.addAll(ids) }

    fun autoAcknowledge() = apply { shouldAcknowledge = true }

    fun autoConsume() = apply { shouldConsume = true }

    fun enableLogging() = apply { logging = true }

    fun setBillingEventListener(listener: PurchaseListener) = apply { this.listener = listener }

    /**
     * Setup is asynchronous. On success, the one-time ids (consumable and non-consumable together)
     * are fetched first, then subscriptions, and only then owned purchases. That order lets
     * verified find each purchase's ProductInfo in products.
     */
    fun connect() = apply {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                log("setup: " + billingResult.responseCode)
                // A failed setup reports BILLING_ERROR with the store's code and starts no
                // queries.
                if (billingResult.responseCode != BillingResponseCode.OK) return error(ErrorType.BILLING_ERROR, billingResult)
                fetchProducts(BillingClient.ProductType.INAPP, consumableIds + nonConsumableIds) {
                    fetchProducts(BillingClient.ProductType.SUBS, subscriptionIds) { refreshPurchases() }
                }
            }

            // A lost connection is only reported, with SERVICE_DISCONNECTED and an empty message.
            // Nothing here reconnects.
            override fun onBillingServiceDisconnected() =
                error(ErrorType.CLIENT_DISCONNECTED, BillingResponseCode.SERVICE_DISCONNECTED, "")
        })
    }

    /** Fetches the owned purchases of each type and settles those not yet settled. */
    fun refreshPurchases() {
        // Without a ready client, no query is made and CLIENT_NOT_READY is reported with code 99.
        if (!client.isReady) return error(ErrorType.CLIENT_NOT_READY, OWN_CODE, "")
        // The two queries run independently, and each answer is reported with its own type.
        for (type in listOf(ProductType.INAPP, ProductType.SUBS)) {
            val subs = type == ProductType.SUBS
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(if (subs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP).build()
            client.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode != BillingResponseCode.OK) {
                    error(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result)
                } else {
                    // Passing subs=true types every subscription purchase as SUBSCRIPTION whatever
                    // its id. The listener gets the verified list even when it is empty, and only
                    // then is each purchase consumed or acknowledged.
                    val owned = verified(purchases, subs)
                    listener?.onPurchasedProductsFetched(type, owned)
                    owned.forEach(::settle)
                }
            }
        }
    }

    fun purchase(activity: Activity, productId: String) = launch(activity, productId, BillingClient.ProductType.INAPP)

    fun subscribe(activity: Activity, productId: String) = launch(activity, productId, BillingClient.ProductType.SUBS)

    private fun launch(activity: Activity, productId: String, storeType: String) {
        // Checks readiness before the product lookup, so before setup ends the caller gets
        // CLIENT_NOT_READY and not PRODUCT_NOT_EXIST.
        if (!client.isReady) return error(ErrorType.CLIENT_NOT_READY, OWN_CODE, "")
        // The product must match both id and store type. For example, subscribe("coins") finds
        // coins only as INAPP, so it reports PRODUCT_NOT_EXIST with code 99.
        val info = products.firstOrNull { it.product == productId && it.productDetails.productType == storeType }
            ?: return error(ErrorType.PRODUCT_NOT_EXIST, OWN_CODE, "")
        val item = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(info.productDetails)
        // A subscription takes its first offer's token. One-time products have no offer list, so
        // none is set.
        info.subscriptionOfferDetails?.firstOrNull()?.let { item.setOfferToken(it.offerToken) }
        val result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(item.build())).build())
        // Only the launch itself is checked here. The purchase outcome arrives later through
        // onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) error(typeOf(result.responseCode), result)
    }

    private fun fetchProducts(storeType: String, ids: List<String>, then: () -> Unit) {
        // With no ids there is no query, and the chain continues at once, so connect still reaches
        // refreshPurchases.
        if (ids.isEmpty()) return then()
        val list = ids.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(storeType).build() }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build()) { result, details ->
            if (result.responseCode == BillingResponseCode.OK) {
                // A SUBS query types every product as SUBSCRIPTION. An INAPP product is CONSUMABLE
                // when its id is in consumableIds, otherwise NON_CONSUMABLE.
                val infos = details.map { ProductInfo(skuOf(it.productId, storeType == BillingClient.ProductType.SUBS), it) }
                products.addAll(infos)
                listener?.onProductsFetched(infos)
            } else {
                error(ErrorType.BILLING_ERROR, result)
            }
            // Runs on failure as well, so one failed query does not stop the rest of the chain.
            then()
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // A non-OK update, such as a cancelled flow, is only reported through typeOf, and its
        // purchases are ignored.
        if (result.responseCode != BillingResponseCode.OK) return error(typeOf(result.responseCode), result)
        // subs=false means a bought subscription is typed SUBSCRIPTION only if its id is in
        // subscriptionIds.
        val bought = verified(purchases.orEmpty(), false)
        // The listener hears of new purchases only when at least one passed verification.
        if (bought.isNotEmpty()) listener?.onProductsPurchased(bought)
        bought.forEach(::settle)
    }

    /** Completed purchases that pass LicenseVerifier; each refused one is reported. Pending ones wait. */
    private fun verified(purchases: List<Purchase>, subs: Boolean) =
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.mapNotNull { p ->
            if (LicenseVerifier.verify(licenseKey, p.originalJson, p.signature)) {
                // Only the purchase's first product id is used for typing and lookup.
                val id = p.products[0]
                // The product is null when no fetched product has this id.
                PurchaseInfo(skuOf(id, subs), products.firstOrNull { it.product == id }, p)
            } else {
                // Each refused purchase is reported once and dropped. Pending ones were filtered
                // out before this without a report.
                error(ErrorType.VERIFICATION_FAILED, OWN_CODE, "")
                null
            }
        }

    /**
     * Consumables are consumed only under autoConsume, and everything else is acknowledged only
     * under autoAcknowledge and only if not yet acknowledged. A consumable with autoConsume off is
     * neither consumed nor acknowledged.
     */
    private fun settle(info: PurchaseInfo) {
        val token = info.purchase.purchaseToken
        if (info.skuProductType == SkuProductType.CONSUMABLE) {
            if (!shouldConsume) return
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, _ ->
                if (result.responseCode == BillingResponseCode.OK) listener?.onPurchaseConsumed(info)
                else error(ErrorType.CONSUME_ERROR, result)
            }
        } else if (shouldAcknowledge && !info.isAcknowledged) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
                if (result.responseCode == BillingResponseCode.OK) {
                    // Marks this PurchaseInfo so that settling the same object again skips the
                    // acknowledgement.
                    info.isAcknowledged = true
                    listener?.onPurchaseAcknowledged(info)
                } else {
                    error(ErrorType.ACKNOWLEDGE_ERROR, result)
                }
            }
        }
    }

    /**
     * The subscription check comes first, then consumables. For example, noads in neither list
     * becomes NON_CONSUMABLE, and anything from a SUBS query becomes SUBSCRIPTION.
     */
    private fun skuOf(id: String, subs: Boolean) = when {
        subs || id in subscriptionIds -> SkuProductType.SUBSCRIPTION
        id in consumableIds -> SkuProductType.CONSUMABLE
        else -> SkuProductType.NON_CONSUMABLE
    }

    /**
     * Codes not listed, OK among them, map to the generic ERROR.
     */
    private fun typeOf(code: Int) = when (code) {
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        else -> ErrorType.ERROR
    }

    /**
     * Forwards the store's own code and debug message.
     */
    private fun error(type: ErrorType, result: BillingResult) = error(type, result.responseCode, result.debugMessage)

    /**
     * Every failure path ends here. The connector passes itself so a listener can tell connectors
     * apart.
     */
    private fun error(type: ErrorType, code: Int, message: String) {
        log("error: $type $code $message")
        listener?.onBillingError(this, BillingResponse(type, code, message))
    }

    private fun log(message: String) {
        // Silent unless enableLogging was called.
        if (logging) Log.d("BillingConnector", message)
    }

    private companion object {
        /**
         * Code 99 marks errors the connector found itself, as opposed to codes the store returned.
         */
        const val OWN_CODE = 99
    }
}
