package com.example.ad_lib.sdk.enums;

/** The kind of purchases a fetch reports: one-time products, subscriptions, or both. */
public enum ProductType {
    INAPP, SUBS, COMBINED
}
