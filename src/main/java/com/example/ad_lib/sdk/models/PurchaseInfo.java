/*
 * Wraps one Play Billing Purchase with the settle type and product BillingConnector found for it.
 * getProduct and getQuantity read from the purchase, with getProduct taking only its first product
 * id. The acknowledged flag is the one mutable field. It starts from the purchase's own state, and
 * BillingConnector sets it after a successful acknowledgement, so settle skips an acknowledged
 * purchase.
 */
package com.example.ad_lib.sdk.models;

import com.android.billingclient.api.Purchase;
import com.example.ad_lib.sdk.enums.SkuProductType;

/** A verified purchase, with its product (null when the store gave no details for it). */
public final class PurchaseInfo {
    private final SkuProductType skuProductType;
    private final ProductInfo productInfo;
    private final Purchase purchase;
    private boolean acknowledged;

    public PurchaseInfo(SkuProductType skuProductType, ProductInfo productInfo, Purchase purchase) {
        this.skuProductType = skuProductType;
        this.productInfo = productInfo;
        this.purchase = purchase;
        this.acknowledged = purchase.isAcknowledged();
    }

    public String getProduct() {
        return purchase.getProducts().get(0);
    }

    public int getQuantity() {
        return purchase.getQuantity();
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
