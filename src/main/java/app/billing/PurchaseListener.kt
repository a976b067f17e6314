/*
 * Receives everything a BillingConnector reports: fetched products, each owned-purchase query by
 * type, newly bought verified purchases, consume and acknowledge successes, and every error along
 * with the connector that raised it.
 */
package app.billing

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** What a BillingConnector reports, on the main thread. */
interface PurchaseListener {
    fun onProductsPurchased(purchaseList: List<PurchaseInfo>)

    fun onProductsFetched(products: List<ProductInfo>)

    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo)

    fun onPurchaseConsumed(purchaseInfo: PurchaseInfo)

    fun onBillingError(billingConnector: BillingConnector, billingResponse: BillingResponse)
}
