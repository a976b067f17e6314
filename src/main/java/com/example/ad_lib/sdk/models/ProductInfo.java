/*
 * Pairs Play Billing ProductDetails with the SkuProductType BillingConnector chose for it. Every
 * getter except the type reads straight through to the details, so it reflects exactly what the
 * store returned. BillingConnector matches launch requests and purchases on getProduct, and a
 * subscription launch takes the first of getSubscriptionOfferDetails.
 */
package com.example.ad_lib.sdk.models;

import com.android.billingclient.api.ProductDetails;
import com.example.ad_lib.sdk.enums.SkuProductType;
import java.util.List;

/** A product the store sells, with how it is settled. */
public final class ProductInfo {
    private final SkuProductType skuProductType;
    private final ProductDetails productDetails;

    public ProductInfo(SkuProductType skuProductType, ProductDetails productDetails) {
        this.skuProductType = skuProductType;
        this.productDetails = productDetails;
    }

    public String getProduct() {
        return productDetails.getProductId();
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /** Null for a one-time product. */
    public List<ProductDetails.SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productDetails.getSubscriptionOfferDetails();
    }

    /** Null for a subscription. */
    public ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productDetails.getOneTimePurchaseOfferDetails();
    }
}
