package com.example.ad_lib.sdk.enums;

/** How a product is settled: consumed, acknowledged once, or acknowledged as a subscription. */
public enum SkuProductType {
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
}
