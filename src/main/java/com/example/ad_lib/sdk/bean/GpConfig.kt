/*
 * Purchase settings carried by SDKConfig: an on/off flag, a license key, nullable ProduceBean
 * lists for each product kind, and an adjust event key.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

data class GpConfig(
    var isNeedPurchase : Boolean ,//是否需要内购，true就内购，false不内购
    var license_key:String?,//lincense码
    var consumableIds : List<ProduceBean>? ,//消耗的skuId数组
    var nonConsumableIds : List<ProduceBean>?,//非消耗性的skuId数组
    var subscribeIds : List<ProduceBean>?, //订阅固定的ID
    var adjust_event_key : String? //adjust上报加钱回调hash
){
    /**
     * Puts a decoded label before each field's value and closes with ")"; null fields print as
     * null.
     */
    override fun toString(): String {
        return StringLookup.decode("", "") + isNeedPurchase +
                StringLookup.decode("", "") + license_key +
                StringLookup.decode("", "") + consumableIds +
                StringLookup.decode("", "") + nonConsumableIds +
                StringLookup.decode("", "") + subscribeIds +
                StringLookup.decode("", "") + adjust_event_key + ")"
    }
}
