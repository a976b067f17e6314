// Stand-in for Google Play Billing's BillingClient: a store with no signed-in account and no payment method.
// It connects (answer posted on the main looper). It knows no products and owns no purchases, so product and
// purchase queries answer OK with empty lists. Launching a purchase answers through the PurchasesUpdatedListener
// with BILLING_UNAVAILABLE, what the store answers when no signed-in account can pay. Calls before the connection
// is set up answer SERVICE_DISCONNECTED. Only a test's own call to StoreForTests gives it products, owned purchases
// or a sale for the next launch of a product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3,
                ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    /** Test entry point: the only way to give the store products, owned purchases or a sale. */
    public static final class StoreForTests {
        static final List<ProductDetails> products = new ArrayList<>();
        static final Map<String, List<Purchase>> owned = new HashMap<>();
        static final Map<String, Purchase> sales = new HashMap<>();

        private StoreForTests() {}

        /** An INAPP product gets a one-time offer, a SUBS product one offer with one pricing phase. */
        public static ProductDetails addProduct(String productId, String productType, long priceAmountMicros, String priceCurrencyCode) {
            ProductDetails d = new ProductDetails(productId, productType, priceAmountMicros, priceCurrencyCode);
            products.add(d);
            return d;
        }

        public static void addPurchase(String productType, Purchase purchase) {
            owned(productType).add(purchase);
        }

        /** The next launch of this purchase's product answers OK with it, and the store then owns it. */
        public static void sellOnNextLaunch(Purchase purchase) {
            sales.put(purchase.getProducts().get(0), purchase);
        }

        public static void clear() {
            products.clear();
            owned.clear();
            sales.clear();
        }

        static List<Purchase> owned(String productType) {
            return owned.computeIfAbsent(productType, t -> new ArrayList<>());
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) for (QueryProductDetailsParams.Product p : params.products)
            for (ProductDetails d : StoreForTests.products)
                if (d.getProductId().equals(p.productId) && d.getProductType().equals(p.productType)) found.add(d);
        BillingResult r = status(BillingResponseCode.OK);
        post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = ready ? new ArrayList<>(StoreForTests.owned(params.productType)) : new ArrayList<>();
        BillingResult r = status(BillingResponseCode.OK);
        post(() -> l.onQueryPurchasesResponse(r, found));
    }

    /** Returns whether the flow launched; its outcome comes later through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return status(BillingResponseCode.SERVICE_DISCONNECTED);
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails d = item.productDetails;
        if (ProductType.SUBS.equals(d.getProductType()) && (item.offerToken == null || item.offerToken.isEmpty()))
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs an offer token");
        Purchase sale = StoreForTests.sales.remove(d.getProductId());
        if (sale != null) {
            StoreForTests.owned(d.getProductType()).add(sale);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(sale)));
        } else {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "No account is signed in to the store"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = ownedPurchase(params.purchaseToken, false);
        if (p != null) p.acknowledged = true;
        BillingResult r = status(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = ownedPurchase(params.purchaseToken, true);
        BillingResult r = status(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    private Purchase ownedPurchase(String token, boolean remove) {
        if (!ready) return null;
        for (List<Purchase> list : StoreForTests.owned.values())
            for (Purchase p : list)
                if (p.getPurchaseToken().equals(token)) {
                    if (remove) list.remove(p);
                    return p;
                }
        return null;
    }

    private BillingResult status(int codeWhenReady) {
        return ready ? new BillingResult(codeWhenReady, "") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
