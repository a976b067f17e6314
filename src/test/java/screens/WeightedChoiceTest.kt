/*
 * Checks that house-ad candidates are picked by weight ranges, through WeightedAdSelector and
 * through CardAdManager, with both tests sharing the scenario in checkWeights. Each round resets
 * the SDK singletons, sets AdConfigLoader.configJson and registers candidates. It then asserts the
 * pick and each candidate's cumulative minRam to maxRam range. A promotion entry naming a
 * candidate's package replaces that candidate's configured weight.
 */
package screens

import ad.config.AdConfigLoader
import ad.display.CardAdManager
import app.ad.config.AdConfigManager
import app.ad.config.WeightedAdSelector
import app.network.NetworkMonitor
import com.example.ad_lib.sdk.bean.CustomAdConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class WeightedChoiceTest {
    /**
     * Runs after every test, so the test that calls onNetworkLost does not leave later tests
     * offline.
     */
    @After fun online() = NetworkMonitor.onNetworkAvailable()

    /** A weight-0 candidate has an empty range, so the other one is the only possible pick. */
    private fun checkWeights(pick: () -> CustomAdConfig?) {
        TestSdk.start()
        AdConfigLoader.configJson = "{}"
        val a = houseAd("com.other.a", 0.0)
        val b = houseAd("com.other.b", 3.0)
        houseAds("", a, b)
        assertSame(b, pick())
        assertEquals(listOf(0.0, 0.0, 0.0, 3.0), listOf(a.minRam, a.maxRam, b.minRam, b.maxRam))

        // Reset clears configJson and AdConfigManager's cached config, so the next round reads the
        // new promotion.
        TestSdk.reset()
        AdConfigLoader.configJson = """{"":[["2","com.other.a"],["0","com.other.b"]]}"""
        val c = houseAd("com.other.c", 100.0)
        houseAds("", a, b, c)
        // a is expected even though c keeps its configured 100; b's promoted weight of 0 gives it
        // the empty range 2 to 2.
        assertSame(a, pick())
        assertEquals(listOf(2.0, 0.0, 100.0), listOf(a.weight, b.weight, c.weight))
        assertEquals(listOf(0.0, 2.0, 2.0, 2.0), listOf(a.minRam, a.maxRam, b.minRam, b.maxRam))

        // promotions that match no candidate leave the configured weights, which may sum below one
        TestSdk.reset()
        AdConfigLoader.configJson = """{"":[["2","com.other.x"]]}"""
        val d = houseAd("com.other.d", 0.0)
        val e = houseAd("com.other.e", 0.5)
        houseAds("", d, e)
        assertSame(e, pick())
        assertEquals(listOf(0.0, 0.0, 0.0, 0.5), listOf(d.minRam, d.maxRam, e.minRam, e.maxRam))
    }

    @Test fun selectorPicksByWeightRanges_promotionWeightsReplaceConfigured() {
        val rec = Rec()
        val selector = WeightedAdSelector()
        // Each of the three rounds loads once, which gives the three loadStarted/loaded pairs
        // checked below.
        checkWeights { selector.load("", rec); selector.selectedAd }
        assertEquals(listOf("loadStarted", "loaded", "loadStarted", "loaded", "loadStarted", "loaded"), rec.events)
    }

    /**
     * The card manager's pick is read from its private currentConfig field, after isAdAvailable
     * reports true.
     */
    @Test fun cardPicksByWeightRanges_promotionWeightsReplaceConfigured() =
        checkWeights { assertTrue(CardAdManager.isAdAvailable()); TestSdk.get(CardAdManager, "currentConfig") as CustomAdConfig? }

    @Test fun noCandidatesOrNoNetwork_nothingToPick() {
        TestSdk.start()
        AdConfigLoader.configJson = "{}"
        val rec = Rec()
        // No candidates exist yet, so this load gives the first failed(999999).
        WeightedAdSelector().load("", rec)
        houseAds("", houseAd("com.other.a", 1.0))
        // A candidate now exists, so only the lost network makes the list null and the second load
        // fail.
        NetworkMonitor.onNetworkLost()
        assertNull(AdConfigManager.loadAdCustomList())
        val selector = WeightedAdSelector()
        selector.load("", rec)
        assertFalse(selector.isReady())
        assertEquals(listOf("loadStarted", "failed(999999)", "loadStarted", "failed(999999)"), rec.events)
        assertFalse(CardAdManager.isAdAvailable())
    }
}
