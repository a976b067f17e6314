/*
 * Mutable data holder for one ad configuration's name, type, business and position.
 */
package com.example.ad_lib.sdk.bean

data class AdConfigBean(
    var name: String,
    var type: String,
    var business: String,
    var adPosition: String,
)
