/*
 * Keeps one process-wide ad configuration fetched over HTTP and hands out its list of custom ads.
 * fetchConfig reuses a config loaded less than 30 minutes ago; otherwise loadConfig builds a GET
 * URL from the SDK request config's app name and sends it asynchronously on a shared OkHttp
 * client. A 200 response is parsed with Gson, entries whose package equals this app's are removed,
 * and the result is stored. An IO failure schedules another fetchConfig on the shared handler
 * after a growing delay.
 */
package app.ad.config

import analytics.AppLog
import analytics.GsonHelper
import analytics.HandlerHolder
import ad.display.AdSdkManager
import app.network.NetworkMonitor
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.pow

object AdConfigManager {

    @Volatile
    private var customConfig: CustomConfig? = null

    private var lastFetchTime = 0L

    val adPrivacy: String?
    get() = customConfig?.adPrivacy


    /**
     * Counts IO failures since the last 200 response; it is a Double so it feeds pow directly.
     */
    private var retryCount = 0.0
    /**
     * Returns null when offline, before any config is stored, or when the list is null or empty,
     * so callers never receive an empty list.
     */
    fun loadAdCustomList(): MutableList<CustomAdConfig>? {
        if (NetworkMonitor.isConnected()){
            AppLog.log(AppLog.defaultTag, StringKeys.StringLookup.lookup("", ""))
            val adList = customConfig?.adCustomList
            if (!adList.isNullOrEmpty()) {
                return customConfig?.adCustomList
            }
        }
        AppLog.log(AppLog.defaultTag, StringKeys.StringLookup.lookup("", ""))
        return null
    }


    fun fetchConfig() {
        // Skip the request while a config loaded within the last 30 minutes is cached
        if (customConfig != null && System.currentTimeMillis() - lastFetchTime < 1000 * 60 * 30) {
            return
        }
        loadConfig()
    }


    private fun loadConfig() {
        val sdkConfig = AdSdkManager.loadSdkConfig()

        val requestConfig = sdkConfig?.requestConfig
        // Without a request config no URL can be built, so nothing is sent and no retry is
        // scheduled.
        if (requestConfig == null) {
            AppLog.log(StringKeys.StringLookup.lookup("", ""))
            return
        }
        val requestUrl =
            StringKeys.StringLookup.lookup(
                "", ""
            ) + requestConfig.app_name.trim() + StringKeys.StringLookup.lookup(
                "", ""
            )
        val request: Request = Request.Builder()
            .url(requestUrl)
            .get()
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Example: the first failure waits 2 s, the sixth 64 s, and every later one stays
                // at 64 s.
                retryCount++
                val maxShift = 6
                // Exponential backoff in seconds, capped at 2^6
                val backoff = 2.0.pow(minOf(retryCount, maxShift.toDouble()))
                val delay = TimeUnit.SECONDS.toMillis(backoff.toLong())


                // The retry goes through fetchConfig, so it sends nothing if a fresh config was
                // stored in the meantime.
                HandlerHolder.handler.postDelayed({ retryFetch() }, delay)
            }


            override fun onResponse(call: Call, response: Response) {

                // A non-200 status keeps the old config, schedules no retry and leaves retryCount
                // unchanged.
                if (response.code != 200) {
                    response.close()
                    return
                }
                retryCount = 0.0
                val bytes = response.body
                    ?.bytes() ?: return
                val adConfigJson = String(bytes, Charsets.UTF_8)

                // If Gson yields null, customConfig becomes null below, so the next fetchConfig
                // sends a request despite this timestamp.
                lastFetchTime = System.currentTimeMillis()
                val config = GsonHelper.fromJson(adConfigJson, CustomConfig::class.java)

                val packageName = AdSdkManager.application.packageName
                val list = config?.adCustomList
                // Drop entries that promote this app itself, before the list is shared
                list?.removeIf {
                    packageName == it.packName

                }
                // Assigned only after filtering, so readers never see the removed entries.
                customConfig = config

                AppLog.log(StringKeys.StringLookup.lookup("", "") + customConfig)

            }
        })


    }


    /**
     * Each phase may take 5 s and the whole call 10 s; a timeout reaches onFailure and so the
     * backoff.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    private fun retryFetch() {
        fetchConfig()
    }


}
