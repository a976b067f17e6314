/*
 * Checks NativeAdHostActivity, which shows a NativeAdLoader's ad full-screen. Each asset fills its
 * view and missing assets are hidden. The close icon finishes the activity, and destroying it
 * reports a completed close and releases the slot's ad. An impression of an ad loaded through load
 * reports shown. With no ad the activity finishes at once.
 */
package screens

import ad.config.AdConfigLoader
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import app.ads.nativead.NativeAdLoader
import com.example.ad_lib.R
import com.example.ad_lib.ad.NativeAdHostActivity
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class NativeFullScreenTest {
    private val rec = Rec()
    private lateinit var host: Activity

    /**
     * Only builds the activity from the started intent. Callers run setup themselves.
     */
    private fun launch(slot: NativeAdLoader): ActivityController<NativeAdHostActivity> {
        NativeAdHostActivity.AdHostHelper.launch(host, slot, "")
        return Robolectric.buildActivity(NativeAdHostActivity::class.java, shadowOf(host).nextStartedActivity)
    }

    /**
     * Returns null for any view that is not visible, so hidden assets compare as null.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else null }

    @Test fun loadedAdFillsFullScreen_closeReportsClosedAndReleases() {
        host = TestSdk.start()
        val media = MediaContent(false)
        val ad = NativeAd("Head", "Body", "Get", "Adv", "$1", "Play", 4.5, null, media, null, null)
        val slot = NativeAdLoader().apply { callback = rec }
        // Hands the ad straight to the slot, skipping load, so no load events are recorded here.
        NativeAdLoader.onNativeAdLoaded(slot, ad)
        val c = launch(slot).setup()
        val a = c.get()
        // The views follow screen order, so the call to action "Get", the third constructor
        // argument, comes last.
        assertEquals(listOf("Head", "Body", "Adv", "$1", "Play", "Get"),
            listOf(R.id.ad_headline, R.id.ad_body, R.id.ad_advertiser, R.id.ad_price, R.id.ad_store, R.id.ad_call_to_action).map { text(a, it) })
        assertEquals(4.5f, a.findViewById<RatingBar>(R.id.ad_stars).rating)
        // The ad has no icon, so the icon view is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ad_app_icon).visibility)
        // The MediaView receives the same MediaContent instance that was passed in.
        assertSame(media, a.findViewById<MediaView>(R.id.ad_media).mediaContent)
        a.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(a.isFinishing)
        c.destroy()
        assertEquals("closed(true,)", rec.events.last())
        // After destroy the slot no longer holds the ad.
        assertNull(slot.nativeAd)
    }

    @Test fun impressionOfAdLoadedForUnitReportsShown_missingAssetsHidden() {
        host = TestSdk.start()
        // One native bean gives load a unit to request.
        AdConfigLoader.configJson = """{"":[["1","unit-1"]]}"""
        val slot = NativeAdLoader()
        slot.load("", rec)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loadStarted", "loaded"), rec.events)
        val c = launch(slot).setup()
        // The impression recorded during setup is reported as shown.
        assertEquals("shown()", rec.events.last())
        val a = c.get()
        // The ad from load has none of these assets, so every one of them is hidden.
        assertEquals(listOf(null, null, null, null), listOf(R.id.ad_body, R.id.ad_advertiser, R.id.ad_store, R.id.ad_call_to_action).map { text(a, it) })
        assertEquals(View.GONE, a.findViewById<View>(R.id.ad_stars).visibility)
    }

    @Test fun noLoadedAdJustFinishes() {
        host = TestSdk.start()
        // The slot has no ad, so the activity is already finishing after setup.
        assertTrue(launch(NativeAdLoader()).setup().get().isFinishing)
    }
}
