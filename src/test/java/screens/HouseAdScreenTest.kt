/*
 * Drives WCustomAdActivity, the full-screen house ad that WeightedAdSelector.show starts. The
 * activity is built from the intent the host activity sent. Checks the countdown that ends in a
 * close button, video dismissal on close or end, the mute toggle, install clicks online and
 * offline, the sponsor's privacy link and WebView link routing. The @After hook restores the
 * network state because NetworkMonitor is process-wide.
 */
package screens

import ad.display.PlayerListener
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.ad.config.WeightedAdSelector
import app.network.NetworkMonitor
import com.example.ad_lib.R
import com.example.ad_lib.ad.WCustomAdActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class HouseAdScreenTest {
    private val rec = Rec()
    private lateinit var selector: WeightedAdSelector

    @After fun online() = NetworkMonitor.onNetworkAvailable()

    /**
     * Loading and then showing the selector makes the host start the ad activity. setup runs that
     * intent through create, start and resume.
     */
    private fun open(privacy: String = ""): ActivityController<WCustomAdActivity> {
        val host: Activity = TestSdk.start()
        houseAds(privacy, houseAd("com.other.a", 1.0))
        // The selector is kept so a test can check that its selected ad is cleared after the
        // screen closes.
        selector = WeightedAdSelector().apply { load("", rec); show("") }
        return Robolectric.buildActivity(WCustomAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun <T : View> WCustomAdActivity.v(id: Int) = findViewById<T>(id)

    @Test fun countsDownThenOffersClose_shownAndClosedReachSelectorCallback() {
        val c = open()
        val a = c.get()
        assertEquals(listOf("loadStarted", "loaded", "shown()"), rec.events)
        val left = a.countdownView.text.toString().toInt()
        // The first value may be 15 or 16 depending on when the first tick lands.
        assertTrue(left in 15..16)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals((left - 1).toString(), a.countdownView.text.toString())
        assertEquals(View.GONE, a.closeButton.visibility)
        // After 16 more seconds the countdown has run out, its view is hidden and the close button
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(View.GONE, a.countdownView.visibility)
        assertEquals(View.VISIBLE, a.closeButton.visibility)
        c.destroy()
        // Destroying the screen reports a completed close and drops the selector's ad.
        assertEquals("closed(true,)", rec.events.last())
        assertNull(selector.selectedAd)
    }

    @Test fun closeOrVideoEndDismissesVideo_nextCloseFinishes() {
        for (videoEnds in listOf(false, true)) {
            val a = open().get()
            // Once the player is ready, the display panel is hidden while the video plays.
            PlayerListener(a).onPlaybackStateChanged(Player.STATE_READY)
            assertEquals(View.GONE, a.v<View>(R.id.ll_display_view).visibility)
            // Closing during playback and the video ending both leave the same state: videoEnded
            // is reported, the panel is back, voice and install are hidden, and the player is
            // detached. Only the next close finishes the activity.
            if (videoEnds) PlayerListener(a).onPlaybackStateChanged(Player.STATE_ENDED) else a.closeButton.performClick()
            assertEquals("videoEnded()", rec.events.last())
            assertEquals(View.VISIBLE, a.v<View>(R.id.ll_display_view).visibility)
            assertEquals(View.GONE, a.v<View>(R.id.iv_voice).visibility)
            assertEquals(View.GONE, a.v<View>(R.id.constraint_video_install).visibility)
            assertNull(a.v<StyledPlayerView>(R.id.playerView).player)
            assertFalse(a.isFinishing)
            a.closeButton.performClick()
            assertTrue(a.isFinishing)
        }
    }

    @Test fun voiceButtonTogglesIconAndVolume() {
        val a = open().get()
        val voice = a.v<ImageView>(R.id.iv_voice)
        val player = a.v<StyledPlayerView>(R.id.playerView).player as ExoPlayer
        // The player starts unmuted, so the first click mutes it (volume 0) and the second
        // restores volume 1, changing the icon each time.
        for ((icon, volume) in listOf(R.drawable.wsdk_ad_voice_mute to 0f, R.drawable.wsdk_ad_voice to 1f)) {
            voice.performClick()
            assertEquals(icon, shadowOf(voice.drawable).createdFromResId)
            assertEquals(volume, player.volume)
        }
    }

    @Test fun installLoadsDeepLinkOnline_offlineShowsToastOnly() {
        val a = open().get()
        val web = shadowOf(a.v<WebView>(R.id.webView))
        a.v<View>(R.id.constraint_video_install).performClick()
        // Online, the install click loads the ad's deep link in the WebView and reports a click.
        assertEquals("https://deep.test/com.other.a", web.lastLoadedUrl)
        assertEquals("clicked()", rec.events.last())
        NetworkMonitor.onNetworkLost()
        a.v<View>(R.id.ad_call_to_action).performClick()
        // Offline, the call-to-action click adds no click event and shows the custom toast
        // instead.
        assertEquals(1, rec.events.count { it == "clicked()" })
        assertNotNull(ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast))
    }

    @Test fun sponsorOpensPrivacyOnlyWhenConfigured_webViewSendsNonNetworkLinksOut() {
        val a = open().get()
        a.v<View>(R.id.iv_sponsor).performClick()
        // An empty privacy value makes the sponsor icon do nothing.
        assertNull(shadowOf(a).nextStartedActivity)
        // The config is replaced while the screen is open, so the sponsor click reads the current
        // privacy value rather than one captured at launch.
        houseAds("https://privacy.test/", houseAd("com.other.a", 1.0))
        a.v<View>(R.id.iv_sponsor).performClick()
        assertEquals(Uri.parse("https://privacy.test/"), shadowOf(a).nextStartedActivity.data)

        val web = a.v<WebView>(R.id.webView)
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, "https://x.test/"))
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.other.a"))
        val out = shadowOf(a).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.other.a"), out.data)
        // Unlike the card, the house-ad screen sends the link to the ad's own package.
        assertEquals("com.other.a", out.`package`)
    }
}
