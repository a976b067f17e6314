/*
 * Shares one Gson instance for reading and writing JSON across the SDK.
 */
package analytics

import com.google.gson.Gson

object GsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T & Any>): T = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
