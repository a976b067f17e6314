/*
 * Pairs an ad privacy string with a nullable, mutable list of custom ad entries.
 */
package com.example.ad_lib.sdk.bean

data class CustomConfig(
    var adPrivacy: String,
    var adCustomList: MutableList<CustomAdConfig>?
)
