/*
 * Writes debug log lines only in SDK debug mode or when the request type equals 1; null messages
 * are dropped.
 */
package analytics

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import android.util.Log

import StringKeys.StringLookup.lookup

object AppLog {
val defaultTag = lookup("","")

fun log(message: String) {
log(defaultTag, message)
}

fun log(tag: String, message: String?) {
if (AdSdkManager.debugMode || AdConfigLoader.requestType == 1) {
message?.let { Log.d(tag, it, null) }
}
}
}
