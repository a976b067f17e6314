/*
 * Pairs a splash ad ID with a floor price; the constructor overwrites the 0F default.
 */
package com.example.ad_lib.sdk.bean

class SplashIdBean {
    var floorPrice: Float = 0F
    var splashId: String

    constructor(floorPrice: Float, splashId: String) {
        this.floorPrice = floorPrice
        this.splashId = splashId
    }
}
