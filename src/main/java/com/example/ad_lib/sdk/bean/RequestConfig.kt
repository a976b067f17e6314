/*
 * Wraps the app name; toString puts a decoded label before it and appends ")".
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

data class RequestConfig
(
    var app_name: String
){
    override fun toString(): String {
        return StringLookup.decode("", "") + app_name + ")"
    }
}
