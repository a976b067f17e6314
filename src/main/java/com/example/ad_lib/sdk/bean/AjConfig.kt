/*
 * Pairs a token string with a list of Long key values.
 */
package com.example.ad_lib.sdk.bean

data class AjConfig(
    var token: String,
    var key: List<Long>
)
