/*
 * Describes an ad size by width, height and a name from StringLookup.decode.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

class WCardAdSize(var width: Int, var height: Int,var sizeName:String) {
    /**
     * Presets are shared instances, so changing their var fields affects every user.
     */
    companion object{
        val SIZE640X360 = WCardAdSize(640, 360,StringLookup.decode(
                "", ""))
        val SIZE300X250 = WCardAdSize(300, 250,StringLookup.decode(
                "", ""))
    }
}
