/*
 * Checks that a loaded BannerAd adds its IronSourceBannerLayout to the activity content only after
 * AdRegistry has shown an ad id. Id 0 places the banner at the bottom and any other id at the top.
 * destroy removes the view and reports a close that did not complete. The @After hook clears the
 * set of initialised units so later tests find ironSource uninitialised.
 */
package screens

import ad.display.AdRegistry
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.BannerAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    // the stand-in's init state is process-wide; later tests expect an uninitialised ironSource
    @After fun uninit() =
        (IronSource::class.java.getDeclaredField("initialisedUnits").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()

    @Test fun loadedBannerAttachesOnlyWhileActive_atBottomForAd0ElseTop_destroyRemoves() {
        // null means AdRegistry.showAd is never called. The banner then loads but is not attached
        // and does not report shown.
        for (adId in listOf(null, 0, 1)) {
            val host = TestSdk.start()
            // The banner unit is initialised before each load.
            IronSource.init(host, "key", null, IronSource.AD_UNIT.BANNER)
            if (adId != null) AdRegistry.showAd(adId)
            val rec = Rec()
            val banner = BannerAd()
            banner.load("", rec)
            // Runs the main-looper work the load queued before the content view is inspected.
            shadowOf(Looper.getMainLooper()).idle()
            val content = host.findViewById<ViewGroup>(android.R.id.content)
            // Only direct children of the content view are searched, so the banner must be added
            // there.
            val banners = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<IronSourceBannerLayout>()
            if (adId == null) {
                assertEquals(listOf("loadStarted", "loaded"), rec.events)
                assertTrue(banners.isEmpty())
                continue
            }
            assertEquals(listOf("loadStarted", "loaded", "shown()"), rec.events)
            assertEquals(if (adId == 0) Gravity.BOTTOM else Gravity.TOP, (banners.single().layoutParams as FrameLayout.LayoutParams).gravity)
            banner.destroy()
            assertNull(banners.single().parent)
            // A banner close reports completed false and a null place id.
            assertEquals("closed(false,null)", rec.events.last())
        }
    }

    @Test fun loadWithoutActivityDoesNothing() {
        TestSdk.reset()
        val rec = Rec()
        BannerAd().load("", rec)
        shadowOf(Looper.getMainLooper()).idle()
        // Without an activity the load does not even report that it started.
        assertTrue(rec.events.isEmpty())
    }
}
