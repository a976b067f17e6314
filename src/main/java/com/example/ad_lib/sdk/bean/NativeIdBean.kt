/*
 * Pairs a native ad ID with a floor price; the constructor overwrites the 0F default.
 */
package com.example.ad_lib.sdk.bean

class NativeIdBean {
    var floorPrice: Float = 0F
    var nativeId: String

    constructor(floorPrice: Float, nativeId: String) {
        this.floorPrice = floorPrice
        this.nativeId = nativeId
    }
}
