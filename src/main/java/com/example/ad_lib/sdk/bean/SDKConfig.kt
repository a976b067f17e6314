/*
 * Top-level SDK settings that bundle an app key, RequestConfig, the adjust config, an optional
 * Thinking config, GpConfig purchase settings and an optional string list named fool.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

data class SDKConfig(
    var isAppKey: String ,
    var requestConfig: RequestConfig,
    var ajConfig: AjConfig ,//adjust归因
    var thConfig : ThinkingConfig?,//THINKING 归因
    var gpConfig: GpConfig,//谷歌付费 gp :google pay
    var fool : List<String>?
){
    /**
     * RequestConfig and GpConfig print through their own toString overrides; a null thConfig or
     * fool prints as null.
     */
    override fun toString(): String {
        return StringLookup.decode("", "") + isAppKey +
                StringLookup.decode("", "") + requestConfig +
                StringLookup.decode("", "") + ajConfig +
                StringLookup.decode("", "") + thConfig +
                StringLookup.decode("", "") + gpConfig +
                StringLookup.decode("", "") + fool + ")"
    }
}
