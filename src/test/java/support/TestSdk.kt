package support

import ad.config.AdConfigLoader
import ad.display.AdManager
import ad.display.AdRegistry
import ad.display.AdSdkManager
import ad.display.CardAdManager
import analytics.PreferenceStore
import android.app.Activity
import app.ad.config.AdConfigManager
import app.billing.PurchaseManager
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import java.lang.ref.SoftReference
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The SDK keeps its state in singletons, which outlive a Robolectric test; this puts them back as a new process
 * has them, and plays the host game: a callback that records each call, and an activity that starts the SDK.
 */
object TestSdk {
    val calls = mutableListOf<String>()

    val callBack = Proxy.newProxyInstance(
        TestSdk::class.java.classLoader, arrayOf(WCommercialSDKCallBack::class.java)
    ) { _, method, args ->
        calls.add("${method.name}(${args?.joinToString() ?: ""})")
        null
    } as WCommercialSDKCallBack

    fun set(owner: Any, name: String, value: Any?) {
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }

    fun get(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    fun reset() {
        calls.clear()
        mapOf(
            "initialized" to false, "started" to false, "callBack" to null, "sdkConfig" to null,
            "loadingDialog" to null, "debugMode" to false, "lastRewardAdTime" to 0L, "lastInterstitialTime" to 0L,
            "lastCardAdTime" to 0L, "attributionPending" to false, "activityRef" to SoftReference<Activity?>(null),
        ).forEach { (name, value) -> set(AdSdkManager, name, value) }
        PreferenceStore.CACHE.clear()
        listOf("excitationIds", "splashIds", "feedIds", "bannerIds", "interstitialIds", "promotionBeans",
            "nativeBeans", "splashBeans", "rewardIds", "configJson").forEach { set(AdConfigLoader, it, null) }
        set(AdConfigLoader, "requesting", false)
        set(AdConfigLoader, "retryBackoff", 0.0)
        AdConfigLoader.lastRequestTime = 0L
        AdConfigLoader.requestType = 1
        AdConfigLoader.requestFlag = 0
        set(AdRegistry, "active", false)
        set(AdRegistry, "lastAdId", 0)
        AdRegistry.pendingShow = false
        (get(AdRegistry, "businessAdapters") as MutableMap<*, *>).clear()
        AdRegistry.adConfigs.clear()
        AdManager.activeAds.clear()
        set(CardAdManager, "currentConfig", null)
        CardAdManager.isShowing = false
        set(SplashManager, "splashAd", null)
        set(SplashManager, "splashActive", false)
        set(AdConfigManager, "customConfig", null)
        set(AdConfigManager, "lastFetchTime", 0L)
        set(PurchaseManager, "hasInitialized", false)
        PurchaseManager.purchases.clear()
        PurchaseManager.productInfos.clear()
    }

    /** Starts the SDK as a game does: init (which stops at the network monitor, whose hidden service name finds
     *  no service) and the callback registered from the game's activity. */
    fun start(): Activity {
        reset()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runCatching { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        WCommercialSDK.registerSDKCallBack(activity, callBack)
        return activity
    }
}
