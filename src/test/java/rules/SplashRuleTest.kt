package rules

import ad.config.AdConfigLoader
import analytics.PreferenceStore
import app.ads.nativead.AppOpenManager
import com.example.ad_lib.ad.SplashManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.TestSdk

// rewardIds list: [switch, skip, interval, max]; the launch count and the shown count (SPLASH_SHOWN_KEY) share key "".
@RunWith(RobolectricTestRunner::class)
class SplashRuleTest {
    private fun foreground(count: Int, rule: String?): Any? {
        PreferenceStore.getInstance().putInt(count, "")
        AdConfigLoader.configJson = rule?.let { """{"":$it}""" }
        AdConfigLoader.rewardIds = null
        TestSdk.set(SplashManager, "splashAd", null)
        SplashManager.onMoveToForeground()
        return TestSdk.get(SplashManager, "splashAd")
    }

    @Test
    fun refusalsRequestNothingOrOnlyPreload() {
        TestSdk.start()
        assertNull(foreground(0, "[1,2,0,0]")) // within the skip, with no splash beans: the preload stops
        assertEquals(1, PreferenceStore.getInstance().getInt(""))
        AdConfigLoader.parseSplashBeans("""{"":[["1","unit"]]}""")
        assertNull(foreground(0, "[0,0,0,0]"))
        assertNull(foreground(3, "[1,1,1,2]")) // launch 4 on the interval, shown count 4 over max 2
        assertTrue(foreground(0, "[1,2,0,0]") is AppOpenManager) // launch 1 within the 2 skipped: preload
        assertEquals(2, PreferenceStore.getInstance().getInt("")) // the splash index shares the key too
        assertTrue(foreground(3, "[1,1,2,9]") is AppOpenManager) // launch 4: off an interval of 2, (4 - 1 - 1) % 3 == 2
    }

    @Test
    fun passSetsSplashIdWhichReadsTheCountAsTheConsentFlag() {
        TestSdk.start()
        AdConfigLoader.parseSplashBeans("""{"":[["1","unit"]]}""")
        assertThrows(ClassCastException::class.java) { foreground(1, "[1,1,0,0]") }
        assertNull(TestSdk.get(SplashManager, "splashAd"))
    }
}
