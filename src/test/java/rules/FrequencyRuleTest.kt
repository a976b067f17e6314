/*
 * Checks the frequency rules that gate WCommercialSDK.showInterAd and showCardAd. Each case stores
 * a request or launch count, writes a four-number rule into configJson and clears the cached lists
 * and the throttle time. It then calls the show and returns the failure callbacks recorded by
 * TestSdk. A refusal is reported synchronously. A pass reports nothing until the main looper runs,
 * where it throws at the host check and is then reported as a failure with an empty reason.
 */
package rules

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import analytics.PreferenceStore
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.WCardAdSize
import dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.TestSdk

// Every hidden pref key reads "" here: the request / launch count and the shown counts (INTERSTITIAL_SHOWN_KEY, CARD_SHOWN_KEY) share it.
@RunWith(RobolectricTestRunner::class)
class FrequencyRuleTest {
    private fun prefs() = PreferenceStore.getInstance()

    /**
     * throttle names the AdSdkManager timestamp field for this ad type. Zeroing it keeps the 800
     * ms gate from refusing the call before the rule is reached.
     */
    private fun ask(count: Int, rule: IntArray, throttle: String, show: () -> Unit): List<String> {
        prefs().putInt(count, "")
        // Kotlin prints the IntArray's list as "[1, 3, 0, 0]", which is a valid JSON array.
        AdConfigLoader.configJson = """{"":${rule.toList()}}"""
        AdConfigLoader.interstitialIds = null
        // Both cached id lists are cleared so the call parses this case's rule rather than a list
        // kept from an earlier case.
        TestSdk.set(AdConfigLoader, "splashIds", null)
        TestSdk.set(AdSdkManager, throttle, 0L)
        TestSdk.calls.clear()
        show()
        // Every call that gets past the throttle adds exactly one to the count, whether it is
        // refused or not.
        assertEquals(count + 1, prefs().getInt(""))
        return TestSdk.calls.toList()
    }

    private fun interstitial(count: Int, vararg rule: Int) =
        ask(count, rule, "lastInterstitialTime") { WCommercialSDK.showInterAd() }

    private fun card(count: Int, vararg rule: Int) =
        ask(count, rule, "lastCardAdTime") { WCommercialSDK.showCardAd(WCardAdSize.SIZE300X250, 1, 2, 3, 4, 0f) }

    @Test
    fun interstitialRefusals() {
        TestSdk.start()
        fun fail(reason: String) = listOf("onInterstitialShowFail($reason, 2)")
        // An all-zero rule is refused at once with an empty reason.
        assertEquals(fail(""), interstitial(9, 0, 0, 0, 0))
        assertEquals(fail("23"), interstitial(1, 1, 3, 0, 0)) // request 2 before start 3
        assertEquals(fail("12"), interstitial(3, 1, 3, 2, 0)) // request 4: (4 - 3) % 2 == 1
        assertEquals(fail(""), interstitial(4, 1, 0, 0, 5)) // shown count 5 reaches cap 5
        TestSdk.calls.clear()
        TestSdk.set(AdSdkManager, "lastInterstitialTime", System.currentTimeMillis())
        WCommercialSDK.showInterAd() // within 800 ms of the last: ignored, not even counted
        assertEquals(emptyList<String>(), TestSdk.calls)
        // Still 5 from the previous case, so the throttled call did not add to the count.
        assertEquals(5, prefs().getInt(""))
    }

    @Test
    fun interstitialPassShowsLoadingThenStopsAtTheHostCheck() {
        TestSdk.start()
        // Request 4 passes: it is past start 2, (4 - 2) % 2 == 0, and shown count 4 is under cap
        // 5. No failure is reported yet.
        assertEquals(emptyList<String>(), interstitial(3, 1, 2, 2, 5)) // request 4: past start, on interval, under cap
        // Running the queued show work throws at the host check, and the test expects this.
        assertThrows(IllegalArgumentException::class.java) { shadowOf(Looper.getMainLooper()).idle() }
        val dialog = ShadowDialog.getLatestDialog()
        // The loading dialog is already up when the throw happens and is still showing afterwards.
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        assertEquals(listOf("onInterstitialShowFail(, 2)"), TestSdk.calls)
    }

    @Test
    fun cardRefusals() {
        TestSdk.start()
        fun fail(reason: String) = listOf("onCardAdShowFail($reason)")
        assertEquals(fail(""), card(9, 0, 0, 0, 0))
        assertEquals(fail("22"), card(1, 1, 2, 0, 0)) // launch 2 within the 2 skipped
        assertEquals(fail("11"), card(3, 1, 2, 1, 0)) // launch 4: (4 - 2 - 1) % 2 == 1
        assertEquals(fail("36"), card(5, 1, 0, 0, 3)) // shown count 6 over cap 3
    }

    @Test
    fun cardPassStopsAtTheHostCheck() {
        TestSdk.start()
        assertEquals(emptyList<String>(), card(4, 1, 2, 1, 6)) // launch 5: (5 - 2 - 1) % 2 == 0, 5 <= 6
        // As with the interstitial, the card's queued work throws when the looper runs and then
        // reports a failure with an empty reason.
        assertThrows(IllegalArgumentException::class.java) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("onCardAdShowFail()"), TestSdk.calls)
    }
}
