/*
 * Holds a business name; appKey may be omitted when constructing.
 */
package com.example.ad_lib.sdk.bean

data class BusinessBean(
    /** 名称 */
    var name: String,
    var appKey: String = ""
)
