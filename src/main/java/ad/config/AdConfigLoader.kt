/*
 * Loads an ad configuration JSON and turns its arrays into cached lists of ad ids and into lists
 * of beans sorted by price or weight; the JSON comes either from a remote endpoint or from a
 * bundled asset. fetchConfig refuses to start while a request is in flight or within 30 minutes of
 * the last success, then sends an asynchronous GET. On success it stores the response's inner
 * object in configJson, falling back to readConfigJson, and runs every parse method over it. Each
 * getter fills its cache lazily from readConfigJson, and readConfigJson returns configJson once it
 * is set, so a stored remote config takes precedence over the asset. The parse methods ignore null
 * or empty input and keep the previous cache when parsing throws.
 */
package ad.config

import ad.display.AdSdkManager
import analytics.SdkTools.AnalyticsHelper
import analytics.AppLog
import analytics.GsonHelper
import analytics.HandlerHolder
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import StringKeys.StringLookup as StringDecoder

/**
 * 广告配置加载管理器
 * 
 * 职责：
 * 1. 从assets目录读取本地配置文件
 * 2. 从网络接口获取远程配置
 * 3. 解析配置数据为各个广告ID列表
 * 4. 提供配置数据的访问接口
 * 
 * 设计特点：
 * - 单例模式：全局唯一实例
 * - 防重复请求：请求进行中或30分钟内已成功获取过配置时不再请求
 * - 懒加载：仅在需要时读取文件
 * - 自动重试：网络失败后按指数退避自动重试
 * - 数据排序：按价格或权重升序排列
 */
object AdConfigLoader {
    
    // okhttp3 客户端（超时时间：5秒）
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()
    
    // 是否正在请求中
    private var requesting = false
    
    // 重试退避计数
    private var retryBackoff = 0.0

    
    // 配置JSON字符串缓存
    var configJson: String? = null
    
    // 激励视频ID列表缓存
    private var excitationIds: ArrayList<Int>? = null
    
    // 开屏广告ID列表缓存
    private var splashIds: ArrayList<Int>? = null
    
    // 信息流广告ID列表缓存
    private var feedIds: ArrayList<Int>? = null
    
    // Banner广告ID列表缓存
    private var bannerIds: ArrayList<Int>? = null
    
    // 插屏广告ID列表缓存
    var interstitialIds: ArrayList<Int>? = null
    
    // 推广配置列表缓存
    private var promotionBeans: ArrayList<PromotionBean>? = null
    
    // 原生广告ID列表缓存
    private var nativeBeans: ArrayList<NativeIdBean>? = null
    
    // 开屏广告ID配置列表缓存
    private var splashBeans: ArrayList<SplashIdBean>? = null
    
    // 奖励ID列表缓存
    var rewardIds: ArrayList<Int>? = null
    
    // 请求类型
    var requestType = 1
    
    // 请求标志
    var requestFlag = 0
    
    // 上次成功获取配置的时间（毫秒时间戳）
    var lastRequestTime: Long = 0L
    
    /**
     * Delegates to parseExcitationIds; fetchConfig calls this wrapper after parsing a response.
     */
    fun parseExcitationIdsJson(jsonStr: String?) {
        parseExcitationIds(jsonStr)
    }
    
    /**
     * 获取原生广告ID列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 原生广告ID列表，如果解析失败返回null或空列表
     */
    fun getNativeBeans(): ArrayList<NativeIdBean>? {
        // Refills when the cache is null or empty, so a config whose entries all get skipped is
        // re-parsed on every call. readConfigJson returns the cached configJson, so the asset is
        // not re-read each time.
        if (nativeBeans == null || nativeBeans!!.isEmpty()) {
            // 如果原生广告ID列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parseNativeBeans(jsonStr)
        }
        // Can still be null when the key is missing, the array is empty or parsing threw.
        return nativeBeans
    }
    
    /**
     * 获取Banner广告ID列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return Banner广告ID列表
     */
    fun getBannerIds(): ArrayList<Int>? {
        // Only null triggers a re-parse here, unlike the bean getters, so an empty parsed list is
        // returned as is.
        if (bannerIds == null) {
            // 如果Banner ID列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parseBannerIds(jsonStr)
        }
        return bannerIds
    }
    
    /**
     * 重置请求锁
     */
    fun resetRequesting() {
        // Both fetchConfig callbacks call this before handling the result, so a new fetch can
        // begin while a response is still being parsed.
        requesting = false
    }
    
    /**
     * 获取当前退避计数
     * 
     * @return 退避计数
     */
    fun getBackoff(): Double {
        // Grows by one for each failed fetch and returns to 0 on an HTTP 200 response.
        return retryBackoff
    }
    
    /**
     * 解析原生广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseNativeBeansJson(jsonStr: String?) {
        parseNativeBeans(jsonStr)
    }
    
    /**
     * 解析插屏广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseInterstitialIdsJson(jsonStr: String?) {
        parseInterstitialIds(jsonStr)
    }
    
    /**
     * 解析激励视频ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseRewardIdsJson(jsonStr: String?) {
        parseRewardIds(jsonStr)
    }
    
    /**
     * 解析请求设置JSON
     * 
     * 解析请求类型和请求标志
     * 
     * @param jsonStr 包含设置的JSON字符串
     */
    fun parseRequestSettings(jsonStr: String?) {
        // Null or empty input leaves both requestType and requestFlag at their current values.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        // Each setting is read in its own try, so a missing or non-integer value resets only that
        // setting to its default (type 1, flag 0) and the other can still be read.
        try {
            requestType = JSONObject(jsonStr).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            requestType = 1
            e.printStackTrace()
        }
        
        try {
            requestFlag = JSONObject(jsonStr).getInt(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            requestFlag = 0
            e.printStackTrace()
        }
        
        // Runs whenever the input was non-empty, even if both reads above fell back to defaults.
        AnalyticsHelper.enableTrackLog()
    }

    /**
     * 解析激励视频ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseRewardIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // A missing key or invalid JSON throws here and is caught below, leaving rewardIds
            // untouched.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                // The cast accepts only elements that JSONObject parsed as Int. Any other element,
                // such as a quoted string or a decimal, throws and discards the whole list, not
                // just that element.
                ids.add(jsonArray.get(i) as Int)
            }
            // Assigned only after every element converts, so the cache is either fully replaced or
            // left as it was.
            rewardIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解析推广配置列表JSON
     * 
     * 解析推广广告的候选列表
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parsePromotionBeans(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            // GsonHelper maps the array into PromotionWeightList. The loop below treats each entry
            // as a list that should hold a weight and an id.
            val dataList = GsonHelper.fromJson(jsonArray.toString(), PromotionWeightList::class.java)
            
            // A null or empty result returns without touching promotionBeans.
            if (dataList == null || dataList.isEmpty()) {
                return
            }
            
            val beans = arrayListOf<PromotionBean>()
            
            for (listData in dataList) {
                // Entries without exactly two elements are skipped. Example:
                // [["0.5","a"],["0.2","b"],["x"]] gives beans b(0.2) then a(0.5) after the sort,
                // and ["x"] is dropped.
                if (listData.size == 2) {
                    val weight = listData[0] as String
                    val id = listData[1] as String
                    beans.add(PromotionBean(weight.toDouble(), id))
                }
            }
            
            // 按权重排序（升序）
            beans.sortBy { it.weight }
            // If every entry was skipped, an empty list is stored, which getPromotionBeans then
            // treats as a reason to parse again.
            promotionBeans = beans
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 解析插屏广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseInterstitialIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // Same conversion as parseRewardIds: every element must be an Int or the previous
            // interstitialIds is kept.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.get(i) as Int)
            }
            interstitialIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 解析开屏广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseSplashIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // Same conversion as parseRewardIds. A successful parse replaces splashIds, even with
            // an empty list.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.get(i) as Int)
            }
            splashIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 解析原生广告ID列表JSON
     * 
     * 解析原生广告的底价和ID
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseNativeBeans(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            // Entries are mapped through NativeIdList and are expected as [floorPrice, id] pairs
            // of strings.
            val dataList = GsonHelper.fromJson(jsonArray.toString(), NativeIdList::class.java)
            
            if (dataList == null || dataList.isEmpty()) {
                return
            }
            
            val beans = arrayListOf<NativeIdBean>()
            
            for (listData in dataList) {
                if (listData.size == 2) {
                    val floorPrice = listData[0] as String
                    val id = listData[1] as String
                    // The floor price string becomes a Float. Example: [["1.5","x"],["0.8","y"]]
                    // ends up ordered y(0.8), x(1.5) after the ascending sort.
                    beans.add(NativeIdBean(floorPrice.toFloat(), id))
                }
            }
            
            // 按价格排序（升序）
            beans.sortBy { it.floorPrice }
            // An empty list can be stored here when no entry had two elements; getNativeBeans then
            // re-parses on its next call.
            nativeBeans = beans
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取开屏广告ID配置列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 开屏广告ID配置列表
     */
    fun getSplashBeans(): ArrayList<SplashIdBean>? {
        // Same refill rule as getNativeBeans: a null or empty cache leads to another parse of the
        // current configJson.
        if (splashBeans == null || splashBeans!!.isEmpty()) {
            // 如果开屏广告ID列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parseSplashBeans(jsonStr)
        }
        return splashBeans
    }

    /**
     * 解析开屏广告ID配置列表JSON
     * 
     * 解析开屏广告的底价和ID
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseSplashBeans(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            // Same pair layout and ascending floor-price order as parseNativeBeans, stored into
            // splashBeans.
            val dataList = GsonHelper.fromJson(jsonArray.toString(), SplashIdList::class.java)
            
            if (dataList == null || dataList.isEmpty()) {
                return
            }
            
            val beans = arrayListOf<SplashIdBean>()
            
            for (listData in dataList) {
                if (listData.size == 2) {
                    val floorPrice = listData[0] as String
                    val id = listData[1] as String
                    beans.add(SplashIdBean(floorPrice.toFloat(), id))
                }
            }
            
            // 按价格排序（升序）
            beans.sortBy { it.floorPrice }
            // Replaces the list only when the loop and sort finished without an exception.
            splashBeans = beans
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 解析信息流广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseFeedIdsJson(jsonStr: String?) {
        // Delegates to parseFeedIds; fetchConfig calls this wrapper with the fetched configJson.
        parseFeedIds(jsonStr)
    }
    
    /**
     * 解析信息流广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseFeedIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // Same conversion as parseRewardIds, with failures leaving feedIds untouched.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.get(i) as Int)
            }
            feedIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 获取信息流广告ID列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 信息流广告ID列表
     */
    fun getFeedIds(): ArrayList<Int>? {
        // Only a null cache triggers parsing, so an empty array from the config stays cached.
        if (feedIds == null) {
            // 如果信息流广告ID列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parseFeedIds(jsonStr)
        }
        return feedIds
    }

    /**
     * 获取推广配置列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 推广配置列表
     */
    fun getPromotionBeans(): ArrayList<PromotionBean>? {
        // Empty or null both cause a re-parse, so a config with no valid pairs is parsed again on
        // each call.
        if (promotionBeans == null || promotionBeans!!.isEmpty()) {
            // 如果推广配置列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parsePromotionBeans(jsonStr)
        }
        return promotionBeans
    }

    /**
     * 从网络接口获取远程配置
     * 
     * 功能：
     * 1. 检查是否正在请求中（防重复）
     * 2. 检查距离上次成功获取是否超过30分钟（防重复）
     * 3. 构建请求参数
     * 4. 发起HTTP请求
     * 5. 解析配置数据
     * 6. 缓存配置数据
     * 
     * 网络请求参数：应用版本号、应用名称
     */
    fun fetchConfig() {
        // 检查是否正在请求
        if (requesting) {
            // requesting stays true from just before enqueue until the first line of either
            // callback.
            return
        }
        
        // 检查是否30分钟内已请求过
        if (System.currentTimeMillis() - lastRequestTime < 30 * 60 * 1000L) {
            // lastRequestTime is set only after a 200 response with a body, so failures never
            // start this window. Its initial 0 lets the first call through. The window is
            // 1,800,000 ms: after a success at T, a call at T+29 min returns here and a call at
            // T+31 min proceeds.
            return
        }
        
        // If loadSdkConfig or its requestConfig is null, nothing is sent, requesting stays false
        // and no retry is scheduled.
        val currentConfig = AdSdkManager.loadSdkConfig()
        currentConfig?.requestConfig?.let { requestConfig ->
            // 标记为请求中
            requesting = true
            
            // 构建请求参数
            val baseUrl = StringDecoder.decode("", "")
            // Because this is a HashMap, the order of parameters in the URL follows hash iteration
            // order, not insertion order.
            val params = HashMap<String, String>()
            
            // 读取应用版本号，失败时为空字符串
            val context = AdSdkManager.application
            // The version lookup falls back to an empty string when the package info cannot be
            // read.
            val versionName: String = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            
            // 添加请求参数
            params[StringDecoder.decode("", "")] = versionName
            // The app name is trimmed before it is sent and logged.
            params[StringDecoder.decode("", "")] = requestConfig.app_name.trim()
            
            // 记录日志
            var logVersionName = ""
            // The version is read a second time, on its own, for the log line below.
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                logVersionName = packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Logs the version and trimmed app name between decoded labels before the request is
            // built.
            AppLog.log(StringDecoder.decode("", "") + logVersionName + StringDecoder.decode("", "") + requestConfig.app_name.trim())
            
            // 构建URL参数
            val urlParams = StringBuilder()
            // The URL begins with the base address followed by "?", whether or not any parameters
            // follow.
            urlParams.append("$baseUrl?")
            
            // 将参数添加到URL
            if (params.isNotEmpty()) {
                // Each pair is written as the key, a decoded string, the value and a second
                // decoded string. After the loop, exactly one final character is deleted.
                for (key in params.keys) {
                    urlParams.append(key)
                    urlParams.append(StringDecoder.decode("", ""))
                    urlParams.append(params[key])
                    urlParams.append(StringDecoder.decode("", ""))
                }
            }
            
            // 删除最后一个字符
            urlParams.deleteCharAt(urlParams.length - 1)
            
            // 构建请求
            val request: Request = Request.Builder().url(urlParams.toString()).get()
                .build()
            
            // 发起异步请求
            val call: Call = httpClient.newCall(request)
            // enqueue returns at once, and OkHttp calls one of these callbacks on its own thread,
            // not on the caller's thread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    resetRequesting()
                    // Incremented before computing the delay, so the first failure already uses an
                    // exponent of 1.
                    retryBackoff += 1
                    
                    // 使用指数退避算法计算下次重试时间
                    val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryBackoff)).toLong())
                    
                    // The retry goes back through fetchConfig, so it still passes the in-flight
                    // and 30-minute checks before sending.
                    HandlerHolder.handler.postDelayed({
                        fetchConfig()
                    }, delay)
                }
                
                override fun onResponse(call: Call, response: Response) {
                    resetRequesting()
                    
                    // Only status 200 is handled. Other codes close the response without
                    // scheduling a retry and without changing retryBackoff.
                    if (response.code == 200) {
                        retryBackoff = 0.0
                        // bytes() reads the whole body into memory. A null body skips all parsing
                        // but leaves retryBackoff already reset.
                        val responseBody = response.body?.bytes()
                        if (responseBody != null) {
                            // 更新上次请求时间
                            lastRequestTime = System.currentTimeMillis()
                            
                            // 解析响应数据
                            val result = String(responseBody, Charsets.UTF_8)
                            var data: String? = null
                            try {
                                // Pulls a nested object out of the response by key. Invalid JSON
                                // or a missing key leaves data null.
                                data = JSONObject(result).getJSONObject(StringDecoder.decode("", "")).toString()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                            // Assigning data first clears any earlier configJson. When data is
                            // null, readConfigJson below therefore reads the asset instead of
                            // returning a cached value.
                            configJson = data
                            
                            // 如果配置为空，使用本地配置
                            if (configJson == null || configJson!!.isEmpty()) {
                                // The bundled asset is used only when the remote data is null or
                                // empty.
                                configJson = readConfigJson()
                            }
                            
                            // 解析各类广告ID配置
                            parseRequestSettings(configJson)
                            // Every parser reads the same configJson and catches its own errors,
                            // so a malformed section does not stop the ones after it.
                            parseInterstitialIdsJson(configJson)
                            parseRewardIdsJson(configJson)
                            parseSplashBeansJson(configJson)
                            parseNativeBeansJson(configJson)
                            parseBannerIdsJson(configJson)
                            parseFeedIdsJson(configJson)
                            parsePromotionBeansJson(configJson)
                            parseExcitationIdsJson(configJson)
                            // Splash ids are parsed last, after all the other ad types have been
                            // cached.
                            parseSplashIdsJson(configJson)
                            
                            // 记录日志
                            AppLog.log(StringDecoder.decode("", "") + configJson)
                        }
                    } else {
                        // Non-200 responses are closed here; the 200 path relies on bytes() having
                        // consumed the body.
                        response.close()
                    }
                }
            })
        }
    }
    
    /**
     * Delegates to parseSplashBeans; fetchConfig calls it with the fetched config.
     */
    fun parseSplashBeansJson(jsonStr: String?) {
        parseSplashBeans(jsonStr)
    }
    
    /**
     * Delegates to parseSplashIds; it is the final parse step in fetchConfig.
     */
    fun parseSplashIdsJson(jsonStr: String?) {
        parseSplashIds(jsonStr)
    }
    
    /**
     * 解析Banner广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseBannerIdsJson(jsonStr: String?) {
        // Delegates to parseBannerIds; fetchConfig calls it while processing a response.
        parseBannerIds(jsonStr)
    }
    
    /**
     * 解析推广配置列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parsePromotionBeansJson(jsonStr: String?) {
        // Delegates to parsePromotionBeans; fetchConfig calls it with the fetched config.
        parsePromotionBeans(jsonStr)
    }

    /**
     * 解析Banner广告ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseBannerIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // Same conversion as parseRewardIds, writing bannerIds only if every element is an
            // Int.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.get(i) as Int)
            }
            bannerIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解析激励视频ID列表JSON
     * 
     * @param jsonStr 配置JSON字符串
     */
    fun parseExcitationIds(jsonStr: String?) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return
        }
        
        try {
            // Same conversion as parseRewardIds, writing excitationIds only if every element is an
            // Int.
            val jsonArray = JSONObject(jsonStr).getJSONArray(StringDecoder.decode("", ""))
            
            val ids = arrayListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.get(i) as Int)
            }
            excitationIds = ids
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取assets目录下的配置文件
     * 
     * 已有缓存时直接返回缓存
     * 
     * @return JSON配置字符串
     */
    fun readConfigJson(): String? {
        // Any non-null value is returned, including an empty string stored after a failed asset
        // read. The parsers treat that as no data.
        if (configJson != null) {
            return configJson
        }
        
        val jsonStringBuilder = StringBuilder()
        
        try {
            // 打开assets目录下的配置文件
            val `is`: InputStream = AdSdkManager.application.resources.assets.open(StringDecoder.decode("", ""))
            // InputStreamReader uses the platform default charset here.
            val isr = InputStreamReader(`is`)
            val br = BufferedReader(isr)
            
            // 逐行读取文件内容
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // Lines are joined without separators. This keeps JSON valid because JSON strings
                // cannot contain raw line breaks.
                jsonStringBuilder.append(line)
            }
            
            br.close()
            isr.close()
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        
        // The result is cached even when it is empty, so later getters do not retry the asset
        // read.
        configJson = jsonStringBuilder.toString()
        return configJson
    }

    /**
     * 获取开屏广告ID列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 开屏广告ID列表
     */
    fun getSplashIds(): ArrayList<Int>? {
        // Only a null cache triggers parsing, matching getBannerIds and getFeedIds.
        if (splashIds == null) {
            val jsonStr = readConfigJson()
            parseSplashIds(jsonStr)
        }
        return splashIds
    }

    /**
     * 获取激励视频ID列表
     * 
     * 如果缓存为空，尝试从配置JSON重新解析
     * 
     * @return 激励视频ID列表
     */
    fun getExcitationIds(): ArrayList<Int>? {
        // Same null-only refill rule, parsing the current configJson into excitationIds.
        if (excitationIds == null) {
            // 如果激励视频ID列表为空，尝试解析配置JSON
            val jsonStr = readConfigJson()
            parseExcitationIds(jsonStr)
        }
        return excitationIds
    }
}
