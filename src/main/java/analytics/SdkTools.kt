/*
 * Wraps one shared ThinkingAnalyticsSDK instance and turns app, purchase and ad callbacks into
 * tracked events and user properties. init builds the instance from a ThinkingConfig and runs a
 * fixed start-up sequence. getSdk creates the instance on first use from the ad SDK's loaded
 * config, and every tracking method goes through it, so events are silently dropped while no
 * config is available. Each tracking method fills a JSONObject under decoded keys and sends it as
 * one event. The ad methods choose the event and its properties from the ordinal of an AdEvents
 * value.
 */
package analytics

import android.app.Application
import android.text.TextUtils
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.ThinkingConfig
import ad.display.AdSdkManager
import ad.config.AdConfigLoader
import app.billing.PurchaseManager
import StringKeys.StringLookup as StringDecoder
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state itself; all analytics state and behaviour live in the nested AnalyticsHelper
 * object.
 */
object SdkTools {
  object AnalyticsHelper {
    /**
     * Assigned only by init; it stays null until a ThinkingConfig has been obtained, and every
     * caller must handle that null.
     */
    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Epoch milliseconds used as the base for trackDuration; while it is still 0, the reported
     * duration equals the full current time in milliseconds.
     */
    @JvmField
    var startTime: Long = 0
    /**
     * Trims the app id and server URL before building the TDConfig. The instance is stored in sdk
     * before the follow-up calls, because trackDuration and loginStoredUser reach it through
     * getSdk, which would otherwise see null and call init again from inside init.
     */
    fun init(application: Application, config: ThinkingConfig) {
      val tdConfig: TDConfig = TDConfig.getInstance(application, config.app_id.trim(), config.server_url.trim())
      // Java's TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a bad
      // decoded id does not throw here.
      val timeZone = TimeZone.getTimeZone(StringDecoder.decode("", ""))
      tdConfig.setDefaultTimeZone(timeZone) // 设置SDK默认时区，否则取系统默认时区
      tdConfig.setMode(TDConfig.ModeEnum.NORMAL)
      sdk = ThinkingAnalyticsSDK.sharedInstance(tdConfig)

      // The decoded text is logged as-is.
      AppLog.log(StringDecoder.decode("", ""))
      // The start-up event's elapsed value is computed from startTime, so setStartTime must be
      // called before init for that value to be a real duration.
      trackDuration(StringDecoder.decode("", ""))
      enableTrackLog()
      // Calibrates the SDK's time against the device clock as it reads at init.
      ThinkingAnalyticsSDK.calibrateTime(System.currentTimeMillis()) //校准设备时间
      // Runs only after sdk is assigned, so the stored user id is applied to this same instance.
      loginStoredUser()
      sdk?.enableThirdPartySharing(4)
      AdSdkManager.initAdjust()
      // The SDK calls this lambda to get dynamic super properties, so the zone name follows the
      // device's current default zone rather than the zone in effect at init.
      sdk?.setDynamicSuperPropertiesTracker { buildTimeZoneProperties() }
    }

    /**
     * Enables automatic tracking of six event types: install, start, crash, end, screen views and
     * clicks. It does nothing if getSdk cannot produce an instance.
     */
    fun enableAutoTrack() {
      // 采集 $AppInstall 事件
      val eventTypeList = ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>()
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH)
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN)
      eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK)
      // 开启全埋点
      getSdk()?.enableAutoTrack(eventTypeList)
    }


    /**
     * Synchronized on AnalyticsHelper, so concurrent first callers do not both run init through
     * this path. If loadSdkConfig or its thConfig is null, this returns null and the next call
     * tries again.
     */
    @Synchronized
    fun getSdk(): ThinkingAnalyticsSDK? {
      if (sdk == null) {
        val config: SDKConfig? = AdSdkManager.loadSdkConfig()
        val thConfig = config?.thConfig
        if (thConfig != null) {
          init(AdSdkManager.application, thConfig)
        }
      }
      return sdk
    }

    /**
     * Uses the standard-time short name, since daylight is false; in an English locale, for
     * example, America/Los_Angeles gives PST even in summer. On a JSON error the object is
     * returned empty.
     */
    fun buildTimeZoneProperties(): JSONObject {
      val properties = JSONObject()
      try {
        val tz = TimeZone.getDefault()
        properties.put(StringDecoder.decode("", ""), tz.getDisplayName(false, TimeZone.SHORT))
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      return properties
    }

    /**
     * Sends one event with an empty property object.
     */
    fun trackLaunch() {
      val properties = JSONObject()
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Uses the stored advertising id as the SDK's login id; null or empty ids are skipped, so the
     * SDK keeps its current identity.
     */
    fun loginStoredUser() {
      val storedUserId: String? = AdIdStore.getStoredAdvertisingId()
      if (!TextUtils.isEmpty(storedUserId)) {
        val sdk = getSdk()
        sdk?.login(storedUserId)
      }
    }

    /**
     * Sends the id through user_setOnce, which the SDK applies only while that user property has
     * no value yet, so later calls do not overwrite the first one.
     */
    fun setCreativeOnce(id: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), id)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.user_setOnce(properties)
    }

    /**
     * Elapsed time is the current time minus startTime; for example, with startTime 1000 and a
     * current time of 4500, the value sent is 3500.
     */
    fun trackDuration(value: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), value)
        properties.put(StringDecoder.decode("", ""), System.currentTimeMillis() - startTime)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * The AdEvents ordinal picks the properties. Ordinals 1 and 6 add timer and entry, 2 and 3 add
     * obj, 5 and 7–9 add adType, and 0 and 4 add nothing. Any other ordinal sends nothing.
     */
    fun trackRewardAdEvent(
      adEvent: AdEvents,
      obj: Float?,
      timer: Int?,
      entry: String?,
      adType: Int?
    ) {
      val properties = JSONObject()
      try {

        // Matching on ordinal ties each case to the declaration order of AdEvents, so reordering
        // or inserting constants changes which event is sent. Putting a null value with
        // JSONObject.put removes that key, so null arguments just leave the property out.
        when (adEvent.ordinal) {
          0 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          1 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          2 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          3 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          4 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          5 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          6 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          7 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          8 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          9 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          else -> {}
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * Same set-once pattern as setCreativeOnce, but under a different decoded key, so both user
     * properties can be stored.
     */
    fun setCampaignOnce(id: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), id)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.user_setOnce(properties)
    }

    /**
     * Same ordinal-to-property layout as the five-argument trackRewardAdEvent. The track call sits
     * inside the try, so a JSON error from put skips the event instead of sending partial data.
     */
    fun trackInterstitialAdEvent(
      adEvent: AdEvents,
      obj: Float?,
      timer: Int?,
      entry: String?,
      adType: Int?
    ) {
      val properties = JSONObject()
      try {

        when (adEvent.ordinal) {
          0 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          1 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          2 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          3 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          4 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          5 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          6 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          7 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          8 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          9 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          else -> {}
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * Matches trackInterstitialAdEvent for ordinals 0–6, but ordinals 7–9 send the event without
     * adding adType.
     */
    fun trackAdEventQuiet(
      adEvent: AdEvents,
      obj: Float?,
      timer: Int?,
      entry: String?,
      adType: Int?
    ) {
      val properties = JSONObject()
      try {

        when (adEvent.ordinal) {
          0 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          1 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          2 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          3 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          4 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          5 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          6 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          7 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          8 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          9 ->
            getSdk()?.track(StringDecoder.decode("", ""), properties)

          else -> {}
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * Only ordinals 0, 5 and 9 produce an event, always with empty properties; every other ordinal
     * is ignored.
     */
    fun trackBannerAdEvent(event: AdEvents) {

      val properties = JSONObject()
      try {
        when (event.ordinal) {
          0 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          5 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          9 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          else -> {}
        }

      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * Sends quantity, SKU text, price and type as four properties of one purchase-style event.
     */
    fun trackValueEvent(
      price: Double,
      quantity: Int,
      skuDetails: String,
      type: String
    ) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), quantity)
        properties.put(StringDecoder.decode("", ""), skuDetails)
        properties.put(StringDecoder.decode("", ""), price)
        properties.put(StringDecoder.decode("", ""), type)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      val sdk = getSdk()
      sdk?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sends three caller-supplied strings as properties of one event.
     */
    fun trackEventWithProps(
      key2: String,
      value1: String,
      value2: String
    ) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), key2)
        properties.put(StringDecoder.decode("", ""), value1)
        properties.put(StringDecoder.decode("", ""), value2)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * The two-argument overload sends sku and type as properties of one event.
     */
    fun trackEventWithProps(sku: String, type: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), sku)
        properties.put(StringDecoder.decode("", ""), type)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Pairs the caller's value with a fixed numeric property of 999999.
     */
    fun trackErrorEvent(value: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), 999999)
        properties.put(StringDecoder.decode("", ""), value)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sends one event carrying the given count.
     */
    fun trackCount(count: Int) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), count)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sets the base that trackDuration subtracts from.
     */
    fun setStartTime(time: Long) {
      startTime = time
    }

    /**
     * The four-argument overload fixes adType at 1, so adType reaches the event only for ordinals
     * 5 and 7–9 of the five-argument version.
     */
    fun trackRewardAdEvent(
      adEvent: AdEvents,
      obj: Float?,
      timer: Int?,
      entry: String?
    ) {
      trackRewardAdEvent(adEvent, obj, timer, entry, 1)
    }

    /**
     * Sends the caller's key as a property value, not as the event name.
     */
    fun trackEvent(eventKey: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), eventKey)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Fixes adType at 2 before delegating to the five-argument version.
     */
    fun trackInterstitialAdEvent(
      adEvent: AdEvents,
      obj: Float?,
      timer: Int?,
      entry: String?
    ) {
      trackInterstitialAdEvent(adEvent, obj, timer, entry, 2)
    }

    /**
     * The defaults let callers pass only the event: obj 0.0f, timer 0 and adType 4. adType is sent
     * only for ordinal 5, and ordinals 7–9 send empty properties.
     */
    fun trackSplashAdEvent(
      adEvent: AdEvents,
      obj: Float? = 0.0f,
      timer: Int? = 0,
      entry: String? = StringDecoder.decode("", ""),
      adType: Int? = 4
    ) {
      val properties = JSONObject()
      try {
        when (adEvent.ordinal) {
          0 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          1 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          2 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          3 -> {
            properties.put(StringDecoder.decode("", ""), obj)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          4 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          5 -> {
            properties.put(StringDecoder.decode("", ""), adType)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          6 -> {
            properties.put(StringDecoder.decode("", ""), timer)
            properties.put(StringDecoder.decode("", ""), entry)
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          7 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          8 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          9 -> {
            getSdk()?.track(StringDecoder.decode("", ""), properties)
          }

          else -> {}
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * Unlike trackValueEvent, the SKU itself is not sent. The value mapped to it in
     * PurchaseManager.priceMap is added only when the map contains that SKU, and a null mapped
     * value leaves the key out.
     */
    fun trackValueEvent2(
      price: Double,
      quantity: Int,
      skuDetails: String,
      type: String
    ) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), quantity)
        properties.put(StringDecoder.decode("", ""), price)
        properties.put(StringDecoder.decode("", ""), type)
        val map = PurchaseManager.priceMap
        if (map.containsKey(skuDetails)) {
          val ss = map[skuDetails]
          properties.put(StringDecoder.decode("", ""), ss)
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      val sdk = getSdk()
      sdk?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sends sku and type under the same two-property shape as trackEventWithProps(sku, type).
     */
    fun trackEventWithProps2(sku: String, type: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), sku)
        properties.put(StringDecoder.decode("", ""), type)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sends one event carrying the given count.
     */
    fun trackCount2(count: Int) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), count)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Sends the caller's key as a property value of one event.
     */
    fun trackEvent2(eventKey: String) {
      val properties = JSONObject()
      try {
        properties.put(StringDecoder.decode("", ""), eventKey)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Turns SDK logging on when debug mode is set or the request flag equals 1; otherwise it
     * explicitly turns logging off. The setting is global to ThinkingAnalyticsSDK, not tied to one
     * instance.
     */
    fun enableTrackLog() {
      val enableLog = AdSdkManager.debugMode || AdConfigLoader.requestFlag == 1
      ThinkingAnalyticsSDK.enableTrackLog(enableLog)
    }
  }
}
