package com.example.ad_lib.sdk

import android.content.Context

/**
 * Decides whether the host app may use this SDK: only the apps it is configured for.
 */
object FoolTools {
    fun isFool(context: Context, name: String): Boolean = context.packageName == name
}
