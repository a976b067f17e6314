/*
 * Generic response wrapper holding a numeric code, optional message and optional payload of type
 * T.
 */
package com.example.ad_lib.sdk.bean

import StringKeys.StringLookup

open class BaseResponseBean<T : Any?>() {

    var code: Int = 0
    var message: String? = null
    var data: T? = null

    /**
     * Sets only code and message, so data stays null.
     */
    constructor(code: Int, msg: String?) : this() {
        this.code = code
        message = msg
    }

    override fun toString(): String {
        return StringLookup.decode("", "") + code +
            StringLookup.decode("", "") + message +
            StringLookup.decode("", "") + data + ")"
    }
}
