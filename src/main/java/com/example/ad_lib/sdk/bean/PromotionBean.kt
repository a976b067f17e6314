/*
 * Pairs a package name with a Double weight.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

data class PromotionBean(
    var weight: Double,
    var packName: String){
    /**
     * Puts a decoded label before weight and packName, then a closing parenthesis.
     */
    override fun toString(): String {
        return StringLookup.decode("", "") + weight +
                StringLookup.decode("", "") + packName + ")"
    }
}
