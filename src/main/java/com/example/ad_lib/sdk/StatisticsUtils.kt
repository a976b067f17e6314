/*
 * Sends events and user properties to the ThinkingData analytics SDK through AnalyticsHelper.
 * getThinkingAnalyticsSDK sets up the helper from the config loaded by AdSdkManager. Every track
 * method asks AnalyticsHelper.getSdk() and quietly does nothing when it returns null. JSON strings
 * are parsed first, and a parse failure prints its stack trace and drops the event. Each level
 * method sends one property holding the level plus 100000.
 */
package com.example.ad_lib.sdk

import StringKeys.StringLookup

import ad.display.AdSdkManager

import analytics.SdkTools.AnalyticsHelper

import cn.thinkingdata.android.ThinkingAnalyticsSDK

import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {

    /**
     * Setup runs only while AnalyticsHelper.sdk is null and both the loaded config and its
     * thConfig are present. Otherwise the current sdk, possibly still null, is returned, and the
     * next call tries again.
     */
    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        if (AnalyticsHelper.sdk == null) {

            val sdkConfig =  AdSdkManager.loadSdkConfig()
            if (sdkConfig != null) {
                val thinkingConfig = sdkConfig.thConfig
                if (thinkingConfig != null) {
                    AnalyticsHelper.init(AdSdkManager.application, thinkingConfig)
                }
            }
        }
        return AnalyticsHelper.sdk
    }

    fun trackEvent(key:String, jsonStr:String){
        val properties: JSONObject
        try {
            // A malformed string throws here, before track, so no event is sent for it.
            properties = JSONObject(jsonStr)
            AnalyticsHelper.getSdk()?.track(key, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackEvent(key:String){
        // The event is still tracked, with an empty property object.
        val properties = JSONObject()
        AnalyticsHelper.getSdk()?.track(key, properties)
    }

    fun trackUserProperty(jsonStr: String){
        try {
            val properties = JSONObject(jsonStr)
            AnalyticsHelper.getSdk()?.user_set(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackUserProperty(jsonObject: JSONObject){
        try {
            AnalyticsHelper.getSdk()?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //关卡统计
    fun trackLevelStart(level: Int){
        val properties = JSONObject()
        try {
            // For example, level 7 is recorded as 100007.
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This runs even if put failed, in which case the event goes out with empty properties.
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }

    fun trackLevelRevive(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }

    fun trackLevelProp(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }

    fun trackLevelWin(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }

    /**
     * A failure at level 12 is sent with the value 100012, the same layout as the other level
     * events.
     */
    fun trackLevelFail(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }

    /**
     * Works like the other level methods: a retry at level 3 is tracked with 100003.
     */
    fun trackLevelRetry(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringLookup.decode("", ""), level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringLookup.decode("", ""), properties)
    }


}
