/*
 * One product entry in GpConfig's lists: a product ID and its dollar price, kept as a string.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

data class ProduceBean(
    var productId: String,
    var dollar_price: String
){
    /**
     * Puts a decoded label before each value and ends the text with ")".
     */
    override fun toString(): String {
        return StringLookup.decode("", "") + productId +
                StringLookup.decode("", "") + dollar_price + ")"
    }
}
