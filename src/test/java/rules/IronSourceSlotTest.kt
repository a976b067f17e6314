/*
 * Checks the ironSource-backed slots. The factory returns a slot type per place and none for
 * app-open. A rewarded video reports completion only for the showing that got its reward. A load
 * made with no activity fails for interstitial and rewarded slots, and the slots can still load
 * once an activity exists.
 */
package rules

import app.ads.BannerAd
import app.ads.InterstitialAd
import app.ads.IronSourceAds
import app.ads.RewardedVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import screens.Rec
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class IronSourceSlotTest {
    @Test
    fun eachPlaceGetsItsOwnAdUnit() {
        assertTrue(IronSourceAds.createRewardSlot() is RewardedVideoAd)
        assertTrue(IronSourceAds.createInterstitialSlot() is InterstitialAd)
        // The app-open place has no ironSource slot.
        assertNull(IronSourceAds.createAppOpenSlot())
    }

    @Test
    fun onlyTheVideoThatEarnedItRewards() {
        val rec = Rec()
        val ad = RewardedVideoAd().apply { callback = rec }
        ad.onRewardedVideoAdOpened()
        ad.onRewardedVideoAdRewarded(null)
        ad.onRewardedVideoAdClosed()
        // The reward flag does not carry over. This second showing gets no reward, so its close
        // reports false.
        ad.onRewardedVideoAdOpened()
        ad.onRewardedVideoAdClosed() // closed before the reward
        assertEquals(listOf("shown()", "closed(true,)", "shown()", "closed(false,)"), rec.events)
    }

    @Test
    fun loadWithoutAnActivityLeavesTheSlotFreeToLoadLater() {
        TestSdk.reset()
        val rec = Rec()
        val slots = listOf(InterstitialAd(), RewardedVideoAd(), BannerAd())
        // With no activity, the interstitial and rewarded slots report failure code 999999 and the
        // banner reports nothing. After start, all three begin loading, so the failed loads did
        // not block them.
        slots.forEach { it.load("", rec) }
        TestSdk.start()
        slots.forEach { it.load("", rec) }
        assertEquals(listOf("failed(999999)", "failed(999999)", "loadStarted", "loadStarted", "loadStarted"), rec.events)
    }
}
