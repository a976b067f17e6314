/*
 * Drives purchases end to end through WCommercialSDK and PurchaseManager against StoreForTests,
 * recording each SDK callback in TestSdk.calls. startBilling fills the store with coins (INAPP),
 * noads (INAPP) and vip (SUBS) and initializes billing, and idling the main looper lets the store
 * answer. With an empty licence key every PURCHASED purchase is refused, so owned lists come back
 * empty, each preceded by its refusal.
 */
package billing

import android.app.Activity
import android.os.Looper
import app.billing.PurchaseManager
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingClient.StoreForTests
import com.android.billingclient.api.Purchase
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import java.security.NoSuchAlgorithmException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val calls get() = TestSdk.calls
    /**
     * The two empty owned-purchase reports one refresh produces, INAPP first.
     */
    private val fetched = listOf("onPurchasedProductsFetched(INAPP, [])", "onPurchasedProductsFetched(SUBS, [])")
    private val refused = "onPurchaseFail(99, VERIFICATION_FAILED, )"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun products(vararg ids: String) = ids.map { ProduceBean(it, "0.99") }

    /**
     * Positions are consumable, non-consumable and subscription lists, as the
     * CONSUMABLE/NON_CONSUMABLE/SUBSCRIPTION typing asserted below confirms.
     */
    private fun config(key: String?) = GpConfig(true, key, products("coins"), products("noads"), products("vip"), null)

    /**
     * The state defaults to PURCHASED. The state 0 used below is not PURCHASED, so verification
     * skips that purchase unreported.
     */
    private fun owned(id: String, state: Int = Purchase.PurchaseState.PURCHASED) =
        Purchase("""{"productId":"$id","purchaseToken":"t-$id","purchaseState":$state}""", "c2ln")

    private fun startBilling(key: String? = "", vararg purchases: Pair<String, Purchase>): Activity {
        val activity = TestSdk.start()
        StoreForTests.clear()
        // 990000 is the price in micros, that is 0.99 USD.
        listOf("coins" to INAPP, "noads" to INAPP, "vip" to SUBS).forEach { StoreForTests.addProduct(it.first, it.second, 990000, "USD") }
        purchases.forEach { StoreForTests.addPurchase(it.first, it.second) }
        PurchaseManager.initialize(app, config(key))
        return activity
    }

    @Test
    fun purchaseAndSubscribeBeforeBillingStartsFail() {
        val activity = TestSdk.start()
        WCommercialSDK.purchase(activity, "coins")
        WCommercialSDK.subscribe(activity, "vip")
        idle()
        // Both fail with 999999, not the connector's 99, because no billing was started.
        assertEquals(List(2) { "onPurchaseFail(999999, PRODUCT_NOT_EXIST, )" }, calls)
    }

    @Test
    fun billingStartsOnlyWhenPurchasesAreConfigured() {
        TestSdk.start()
        StoreForTests.clear()
        StoreForTests.addProduct("coins", INAPP, 990000, "USD")
        PurchaseManager.initialize(app, null)
        // Both a null config and isNeedPurchase=false leave billing off, so there are no products
        // and no callbacks.
        PurchaseManager.initialize(app, config("").copy(isNeedPurchase = false))
        idle()
        assertTrue(WCommercialSDK.getProductList().isEmpty())
        assertTrue(calls.isEmpty())
    }

    @Test
    fun connectFetchesProductsThenOwnedPurchasesAgainOnDestroy() {
        startBilling("", INAPP to owned("noads"), SUBS to owned("vip", state = 0))
        // A second initialize still yields three products and one round of callbacks.
        PurchaseManager.initialize(app, config(""))
        idle()
        assertEquals(listOf("coins CONSUMABLE", "noads NON_CONSUMABLE", "vip SUBSCRIPTION"),
            WCommercialSDK.getProductList().map { "${it.product} ${it.skuProductType}" })
        // the INAPP purchase fails the licence check, the pending SUBS one waits
        assertEquals(listOf(refused) + fetched, calls)
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())

        calls.clear()
        StoreForTests.addPurchase(SUBS, owned("vip"))
        WCommercialSDK.onDestroy()
        idle()
        // onDestroy triggers a fresh owned-purchase query. The newly PURCHASED vip is now checked
        // and refused, so each type's refusal comes right before its empty list.
        assertEquals(listOf(refused, fetched[0], refused, fetched[1]), calls)
    }

    @Test
    fun storeWithoutAccountRefusesPurchaseAndHostCheckThrows() {
        val activity = startBilling()
        idle()
        calls.clear()
        // The SDK call throws here, and after idling the store's refusal still reaches the
        // callback.
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(activity, "coins") }
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.subscribe(activity, "vip") }
        idle()
        // 3 is the store's BILLING_UNAVAILABLE code, passed through with its message, which is
        // also shown as a toast.
        assertEquals(List(2) { "onPurchaseFail(3, BILLING_UNAVAILABLE, No account is signed in to the store)" }, calls)
        assertEquals("No account is signed in to the store", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownProductOrWrongTypeIsProductNotExist() {
        val activity = startBilling()
        idle()
        calls.clear()
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(activity, "gems") }
        // coins exists only as INAPP, so subscribing to it fails the type match exactly as the
        // unknown gems does. Both reports arrive without idling.
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.subscribe(activity, "coins") }
        assertEquals(List(2) { "onPurchaseFail(99, PRODUCT_NOT_EXIST, )" }, calls)
    }

    @Test
    fun soldPurchaseIsRefusedWithEmptyKeyAndThrowsWithAKey() {
        var activity = startBilling("")
        idle()
        calls.clear()
        // The next launch sells noads, and the result comes back through the purchase-update path.
        StoreForTests.sellOnNextLaunch(owned("noads"))
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(activity, "noads") }
        idle()
        assertEquals(listOf(refused), calls)
        assertFalse(WCommercialSDK.isNonConsumablePurchased("noads"))
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())

        activity = startBilling("AAAA")
        idle()
        StoreForTests.sellOnNextLaunch(owned("noads"))
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(activity, "noads") }
        // With a non-empty key the check reaches signature verification. Its RuntimeException
        // surfaces from idle(), since the purchase update runs on the main looper.
        assertTrue(assertThrows(RuntimeException::class.java) { idle() }.cause is NoSuchAlgorithmException)
    }

    @Test
    fun callsBeforeTheStoreConnectsAreClientNotReady() {
        val activity = TestSdk.start()
        StoreForTests.clear()
        PurchaseManager.initialize(app, GpConfig(true, "", null, null, null, null))
        // Before the store connects, both this purchase and onDestroy's refresh fail the readiness
        // check, each synchronously.
        assertThrows(IllegalArgumentException::class.java) { WCommercialSDK.purchase(activity, "coins") }
        WCommercialSDK.onDestroy()
        assertEquals(List(2) { "onPurchaseFail(99, CLIENT_NOT_READY, )" }, calls)
        calls.clear()
        idle()
        // no product ids: no product query, straight to the owned purchases
        assertEquals(fetched, calls)
    }
}
