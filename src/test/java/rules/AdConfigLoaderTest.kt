/*
 * Checks how AdConfigLoader reads JSON lists and how both it and AdConfigManager guard a remote
 * fetch. Pair lists become beans sorted by ascending price. Int lists are read once and shared by
 * several getters. Input that fails to parse keeps the lists already stored. Each fetcher makes no
 * request when config is missing or the last request is under 30 minutes old. The loaders are
 * singleton objects, so every test calls TestSdk.reset or start before touching them.
 */
package rules

import ad.config.AdConfigLoader
import ad.display.AdSdkManager
import app.ad.config.AdConfigManager
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class AdConfigLoaderTest {
    /**
     * Installed into AdSdkManager by both fetch tests. Its RequestConfig value is what each
     * fetcher turns into the URL named at its assertThrows line.
     */
    private val sdkConfig =
        SDKConfig("", RequestConfig("game"), AjConfig("", listOf()), null, GpConfig(false, null, null, null, null, null), null)

    @Test
    fun pairListsSortAscendingAndSkipNonPairs() {
        TestSdk.reset()
        // Only three entries are pairs: 2.5/b, 0.5/a and 1.5/m. The one-element and three-element
        // arrays are dropped. Sorting by price gives a (0.5), m (1.5), b (2.5).
        val json = """{"":[["2.5","b"],["0.5","a"],["9"],["1","c","d"],["1.5","m"]]}"""
        // The same JSON feeds all three parsers, and each keeps its own list with its own price
        // type: Float floor prices for splash, Double for promotion beans.
        AdConfigLoader.parseNativeBeans(json)
        AdConfigLoader.parseSplashBeans(json)
        AdConfigLoader.parsePromotionBeans(json)
        assertEquals(listOf("a", "m", "b"), AdConfigLoader.getNativeBeans()!!.map { it.nativeId })
        assertEquals(listOf(0.5f, 1.5f, 2.5f), AdConfigLoader.getSplashBeans()!!.map { it.floorPrice })
        assertEquals(listOf(PromotionBean(0.5, "a"), PromotionBean(1.5, "m"), PromotionBean(2.5, "b")),
            AdConfigLoader.getPromotionBeans())
        // Broken JSON, an array of non-pairs and an empty array all leave the stored list as it
        // was, so an empty result is treated like a failure.
        listOf("{", """{"":[1,2]}""", """{"":[]}""").forEach { AdConfigLoader.parseNativeBeans(it) }
        assertEquals(listOf("a", "m", "b"), AdConfigLoader.getNativeBeans()!!.map { it.nativeId })
    }

    @Test
    fun intListsReadTheArrayOnceAndBadJsonKeepsThem() {
        TestSdk.reset()
        // configJson is set as well as passed in, because the other id getters read from it.
        AdConfigLoader.configJson = """{"":[3,1,2]}"""
        AdConfigLoader.parseInterstitialIds(AdConfigLoader.configJson)
        val ids = listOf(3, 1, 2)
        assertEquals(ids, AdConfigLoader.interstitialIds)
        // All four getters return the interstitial list. They are read from configJson, and
        // AdConfigLoader holds the result.
        assertEquals(listOf(ids, ids, ids, ids),
            listOf(AdConfigLoader.getSplashIds(), AdConfigLoader.getBannerIds(), AdConfigLoader.getFeedIds(),
                AdConfigLoader.getExcitationIds()))
        // configJson now holds [5], yet the assertion below still sees [3, 1, 2], so neither list
        // is read again from the changed configJson.
        AdConfigLoader.configJson = """{"":[5]}"""
        // An unterminated object and a non-integer element both fail, and neither replaces a list
        // parsed earlier.
        listOf("{", """{"":["x"]}""").forEach { AdConfigLoader.parseInterstitialIds(it); AdConfigLoader.parseSplashIds(it) }
        assertEquals(listOf(ids, ids), listOf(AdConfigLoader.interstitialIds, AdConfigLoader.getSplashIds()))
    }

    @Test
    fun remoteConfigFetchGuards() {
        TestSdk.start()
        AdConfigLoader.fetchConfig() // no request config: nothing requested, nothing left under way
        TestSdk.set(AdSdkManager, "sdkConfig", sdkConfig)
        // The last request is 29 minutes old, inside the 30-minute window, so the next call
        // returns without building a request.
        AdConfigLoader.lastRequestTime = System.currentTimeMillis() - 29 * 60_000L
        AdConfigLoader.fetchConfig() // inside 30 minutes: no request
        // At 31 minutes the window has passed. The request URL built from the empty base is
        // rejected, and that exception is the only sign the guards let the fetch through.
        AdConfigLoader.lastRequestTime = System.currentTimeMillis() - 31 * 60_000L
        assertThrows(IllegalArgumentException::class.java) { AdConfigLoader.fetchConfig() } // URL "?gam" from base ""
    }

    @Test
    fun customConfigFetchGuards() {
        TestSdk.start()
        AdConfigManager.fetchConfig() // no SDK config, no request config
        TestSdk.set(AdSdkManager, "sdkConfig", sdkConfig)
        TestSdk.set(AdConfigManager, "customConfig", CustomConfig("", null))
        // AdConfigManager keeps its timestamp in a private field, so the test writes it through
        // TestSdk.set. At 29 minutes the fetch is skipped and nothing throws.
        TestSdk.set(AdConfigManager, "lastFetchTime", System.currentTimeMillis() - 29 * 60_000L)
        AdConfigManager.fetchConfig()
        TestSdk.set(AdConfigManager, "lastFetchTime", System.currentTimeMillis() - 31 * 60_000L)
        assertThrows(IllegalArgumentException::class.java) { AdConfigManager.fetchConfig() } // URL "game"
    }
}
