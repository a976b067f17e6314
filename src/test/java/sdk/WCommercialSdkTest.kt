/*
 * Drives the public WCommercialSDK calls as a host game would. Through the callback record in
 * TestSdk.calls and reflective reads of singleton fields, it checks how far each call gets under
 * Robolectric. Init throws at the network monitor here after marking the SDK initialised, so tests
 * that need a started SDK wrap it in runCatching or use TestSdk.start(). Show calls that pass
 * their config check post work to the main looper. That work throws IllegalArgumentException when
 * idle() runs it, and the tests assert this before reading the failure callbacks.
 */
package sdk

import ad.config.AdConfigLoader
import ad.display.AdRegistry
import ad.display.AdSdkManager
import ad.display.CardAdManager
import analytics.AdIdStore
import analytics.AppLog
import android.app.Activity
import android.os.Looper
import app.ads.IronSourceAds
import com.adjust.sdk.AdjustAttribution
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.WCardAdSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class WCommercialSdkTest {
    private val calls get() = TestSdk.calls
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A held remote config. With it in AdConfigLoader.configJson, the card and interstitial paths
     * below get past the failure they give without config.
     */
    private val config = """{"":[1,0,0,0]}"""

    @Test
    fun initMarksInitialisedThenThrowsAtNetworkMonitor() {
        TestSdk.reset()
        val app = RuntimeEnvironment.getApplication()
        val thrown = assertThrows(NullPointerException::class.java) { WCommercialSDK.init(app) }
        assertTrue(thrown.message!!.contains("ConnectivityManager"))
        // Before the throw, init had already set initialized and stored the application, but it
        // left sdkConfig null and started false.
        assertTrue(AdSdkManager.initialized)
        assertSame(app, AdSdkManager.application)
        assertNull(TestSdk.get(AdSdkManager, "sdkConfig"))
        assertEquals(false, TestSdk.get(AdSdkManager, "started"))
        // a second init returns at the initialised check, before the network monitor
        WCommercialSDK.init(app)
    }

    @Test
    fun registerSdkCallBackHoldsTheCallbackOnlyAfterInit() {
        TestSdk.reset()
        // With IronSource not initialised there is no ready banner, so the banner shows below
        // fail.
        TestSdk.set(IronSourceAds, "initialized", false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Before init the registration is dropped: neither callback nor activity is held, and the
        // banner request reaches nobody.
        WCommercialSDK.registerSDKCallBack(activity, TestSdk.callBack)
        WCommercialSDK.showBannerAd()
        idle()
        assertNull(AdSdkManager.callBack)
        assertNull(AdSdkManager.activityRef.get())
        assertEquals(emptyList<String>(), calls)

        // init throws, but the initialised flag it set lets the second registration hold.
        runCatching { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        WCommercialSDK.registerSDKCallBack(activity, TestSdk.callBack)
        WCommercialSDK.showBannerAd()
        idle()
        assertSame(TestSdk.callBack, AdSdkManager.callBack)
        assertSame(activity, AdSdkManager.activityRef.get())
        assertEquals(listOf("onBannerShowFail()"), calls)
    }

    @Test
    fun bannerShowFailsWithNoReadySlotAndHideDeactivates() {
        TestSdk.start()
        TestSdk.set(IronSourceAds, "initialized", false)
        WCommercialSDK.showBannerAd()
        // The id passed here becomes the registry's last id. Both shows fail, yet the registry
        // stays active.
        WCommercialSDK.showBannerAd(3)
        idle()
        assertEquals(listOf("onBannerShowFail()", "onBannerShowFail()"), calls)
        assertTrue(AdRegistry.isActive())
        assertEquals(3, AdRegistry.getLastAdId())
        // Hiding only deactivates the registry; no further callback comes.
        WCommercialSDK.hideBannerAd()
        idle()
        assertFalse(AdRegistry.isActive())
        assertEquals(2, calls.size)
    }

    @Test
    fun cardAdFailsThenHostCheckRefusesAndHideRemoves() {
        TestSdk.start()
        val show = { WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 1, 2, 3, 4, 0f) }
        show()
        assertEquals(listOf("onCardAdShowFail()"), calls)
        TestSdk.set(AdSdkManager, "lastCardAdTime", 0L)
        AdConfigLoader.configJson = config
        show()
        // With the config held, the show goes on to posted work, which throws when idled. The
        // margins passed in are stored before that, with marginLeft taking the first one.
        assertThrows(IllegalArgumentException::class.java) { idle() }
        assertEquals(1, TestSdk.get(CardAdManager, "marginLeft"))
        assertEquals(listOf("onCardAdShowFail()", "onCardAdShowFail()"), calls)
        WCommercialSDK.hideCardAd()
        idle()
        // Hiding reports the removal and clears isShowing even though no card was shown.
        assertEquals("onCardAdRemoved()", calls.last())
        assertFalse(CardAdManager.isShowing)
    }

    @Test
    fun cardOverAnActiveBannerBringsTheBannerBackWhenHidden() {
        TestSdk.start()
        TestSdk.set(IronSourceAds, "initialized", false)
        WCommercialSDK.showBannerAd(3)
        idle()
        AdConfigLoader.configJson = config
        WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 1, 2, 3, 4, 0f)
        assertThrows(IllegalArgumentException::class.java) { idle() }
        calls.clear()
        // The registry stays active with id 3 from the earlier banner show, which is why hiding
        // the card goes back to that banner.
        WCommercialSDK.hideCardAd()
        idle()
        assertEquals(listOf("onCardAdRemoved()", "onBannerShowFail()"), calls) // the banner is asked for again
        assertEquals(3, AdRegistry.getLastAdId())
    }

    @Test
    fun attributionBeforeTheCallbackIsRegisteredReachesItOnRegister() {
        TestSdk.reset()
        runCatching { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        // The attribution arrives before any callback exists; registering delivers it as
        // onAdjustCallBack.
        AdSdkManager.onAttributionChanged(AdjustAttribution())
        WCommercialSDK.registerSDKCallBack(Robolectric.buildActivity(Activity::class.java).setup().get(), TestSdk.callBack)
        assertEquals(listOf("onAdjustCallBack(true)"), calls)
    }

    @Test
    fun interstitialFailsWithoutConfigAndWithConfigStopsAtHostCheck() {
        TestSdk.start()
        WCommercialSDK.showInterAd()
        // Without config the failure is reported at once, before any looper work.
        assertEquals(listOf("onInterstitialShowFail(, 2)"), calls)
        TestSdk.set(AdSdkManager, "lastInterstitialTime", 0L)
        AdConfigLoader.configJson = config
        WCommercialSDK.showInterAd()
        // With config nothing is reported yet: the failure comes from the posted work when it is
        // idled.
        assertEquals(1, calls.size)
        assertThrows(IllegalArgumentException::class.java) { idle() }
        assertEquals(listOf("onInterstitialShowFail(, 2)", "onInterstitialShowFail(, 2)"), calls)
    }

    @Test
    fun rewardVideoShowsLoadingThenFailsThenHostCheckRefuses() {
        TestSdk.start()
        WCommercialSDK.showRewardAd()
        // A loading dialog opens, the failure is reported and the posted work throws. The dialog
        // stays up until the next idle closes it.
        assertThrows(IllegalArgumentException::class.java) { idle() }
        assertEquals(listOf("onRewardVideoShowFail(, 1)"), calls)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun getGaIdIsEmptyBeforeInitThenTheFetchedOrStoredId() {
        // TestSdk.reset leaves AdIdStore alone, so this id survives into start().
        AdIdStore.advertisingId = "gaid-1"
        TestSdk.reset()
        // Before init, getGaId gives the empty string whatever the store holds.
        assertEquals("", WCommercialSDK.getGaId())
        TestSdk.start()
        assertEquals("gaid-1", WCommercialSDK.getGaId())
        AdIdStore.advertisingId = null
        assertNull(WCommercialSDK.getGaId())
        // the interstitial counter shares the one pref key: reading it as the stored id fails
        WCommercialSDK.showInterAd()
        assertThrows(ClassCastException::class.java) { WCommercialSDK.getGaId() }
    }

    @Test
    fun setOpenLogTurnsAppLogOnAndDebuggerOnlyLogs() {
        TestSdk.start()
        AdConfigLoader.requestType = 0
        ShadowLog.clear()
        // The mediation debugger only logs that it is not available, under the AppLovinSdk tag.
        WCommercialSDK.showMediationDebugger()
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").single().msg.contains("not available"))
        WCommercialSDK.hideBannerAd()
        // Logging is off after start, so hideBannerAd writes nothing until setOpenLog(true).
        assertTrue(ShadowLog.getLogsForTag(AppLog.defaultTag).isEmpty())
        WCommercialSDK.setOpenLog(true)
        WCommercialSDK.hideBannerAd()
        assertEquals(1, ShadowLog.getLogsForTag(AppLog.defaultTag).size)
    }

    @Test
    fun requestReviewFailsWithoutPlayStore() {
        val activity = TestSdk.start()
        WCommercialSDK.requestReview(activity)
        // The review request ends on the looper with onReviewTriggerFail, and its message names
        // the Play Store.
        idle()
        assertTrue(calls.single(), calls.single().startsWith("onReviewTriggerFail(") && "Play Store" in calls.single())
    }

    @Test
    fun userPropertiesAreEmptyWithoutAttribution() {
        TestSdk.reset()
        // After reset no attribution is held, so both user properties are empty strings.
        assertEquals("", WCommercialSDK.getUserPropertyCreative())
        assertEquals("", WCommercialSDK.getUserPropertyCampaign())
    }

    @Test
    fun onlineConfigIsEmptyUntilARemoteConfigIsHeld() {
        TestSdk.start()
        // reset leaves configJson null, which reads as the empty string; a held config comes back
        // unchanged.
        assertEquals("", WCommercialSDK.getOnlineConfig())
        AdConfigLoader.configJson = config
        assertEquals(config, WCommercialSDK.getOnlineConfig())
    }

    @Test
    fun vibrationDoesNothingBeforeInitAndThrowsAfter() {
        TestSdk.reset()
        // Before init, these calls do nothing and throw nothing.
        WCommercialSDK.vibrate(10)
        WCommercialSDK.vibrate(longArrayOf(0, 10), -1)
        WCommercialSDK.vibrateCancel()
        TestSdk.start()
        listOf({ WCommercialSDK.vibrate(10) }, { WCommercialSDK.vibrate(longArrayOf(0, 10), -1) },
            { WCommercialSDK.vibrateCancel() }).forEach {
            // After start, each vibration call throws a NullPointerException whose top frame is in
            // analytics.VibrationUtils.
            val e = assertThrows(NullPointerException::class.java) { it() }
            assertEquals("analytics.VibrationUtils", e.stackTrace[0].className)
        }
    }
}
