/*
 * Drives AdController through a scripted AdSlot and a recording AdCallback, stepping the main
 * looper's virtual clock by hand. A show on an unready slot preloads and starts a timeout of about
 * five seconds that ends in onShowFailed. A ready slot is shown at once. AdEventRelay turns a load
 * into a show only while one is pending and not timed out, preloads again after a close or a show
 * failure, and does not retry a failed banner load.
 */
package rules

import ad.core.AdCallback
import ad.core.AdController
import ad.core.AdEventRelay
import ad.core.AdSlot
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    /**
     * Slot calls and callback calls go into one list, so the assertions also check their order.
     */
    private val events = mutableListOf<String>()
    private var errorCode: Int? = null
    /**
     * The main looper is advanced by hand here, so delayed tasks such as the show timeout run only
     * when idleFor moves the clock past them.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * load does nothing. Readiness is switched by hand through ready, so only preload and show
     * leave a trace.
     */
    private inner class Slot : AdSlot() {
        var ready = false
        override fun load(placeId: String?, callback: AdCallback?) {}
        override fun show(placeId: String) { events += "show($placeId)" }
        override fun preload() { events += "preload" }
        override fun isReady() = ready
    }

    private val recorder = object : AdCallback {
        override fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?) { events += "onAdLoaded($loadSeconds)" }
        override fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float?) { events += "onLoadFailed($code)" }
        override fun onShowFailed(code: Int?, message: String?, placeId: String?) {
            errorCode = code
            events += "onShowFailed($placeId)"
        }
        override fun onLoadStarted() {}
        override fun onShown(placeId: String?) {}
        override fun onClicked(placeId: String?) {}
        override fun onVideoEnded(placeId: String?) {}
        override fun onClosed(completed: Boolean, placeId: String?) { events += "onClosed($completed, $placeId)" }
    }

    /**
     * The slot and listener are assigned after construction; the relay tests then read both back
     * from the controller.
     */
    private fun controller(slot: Slot) = AdController("", "", null).apply { adSlot = slot; listener = recorder }

    @Test
    fun showLoadsWithATimeoutUnlessTheSlotIsReady() {
        TestSdk.reset()
        val slot = Slot()
        val c = controller(slot)
        c.show("")
        assertTrue(c.loading)
        // At 4.9 s no timeout has fired, and by 5.1 s it has, so the delay lies between the two.
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals(listOf("preload"), events)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf("preload", "onShowFailed()"), events)
        // The timeout reports this fixed error code, clears loading and sets timedOut.
        assertEquals(999999, errorCode)
        assertFalse(c.loading)
        assertTrue(c.timedOut)

        events.clear()
        // With the slot still unready, show preloads again and schedules a fresh timeout. idle()
        // runs only tasks already due, so that timeout stays pending.
        c.show("")
        looper.idle()
        slot.ready = true
        c.show("") // shown at once, the pending timeout cancelled
        looper.idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("preload", "show()"), events)
        assertFalse(c.loading)
    }

    @Test
    fun relayShowsOnBidAndReloadsOnCloseOrError() {
        TestSdk.reset()
        val slot = Slot()
        val c = controller(slot)
        val relay = AdEventRelay("", c, recorder)
        // Preset to a non-zero value so the next line shows that any load resets it.
        c.retryCount = 3.0
        relay.onAdLoaded(slot, 1f) // not loading: passed on only
        assertEquals(0.0, c.retryCount, 0.0)
        slot.ready = true
        c.loading = true
        // loading is true and the slot is ready, so the relay passes the load on first and then
        // shows the slot.
        relay.onAdLoaded(slot, 1f)
        c.loading = true
        // A timed-out request has already had its failure reported, so this load is passed on but
        // not shown.
        c.timedOut = true
        relay.onAdLoaded(slot, 1f)
        assertEquals(listOf("onAdLoaded(1.0)", "onAdLoaded(1.0)", "show()", "onAdLoaded(1.0)"), events)

        events.clear()
        // Both a close and a show failure trigger a preload before the event is passed on. The
        // recorded place id is the relay's own, not the null given here, which would print as
        // "null".
        relay.onClosed(true, null)
        relay.onShowFailed(1, "m", null)
        assertEquals(listOf("preload", "onClosed(true, )", "preload", "onShowFailed()"), events)
    }

    @Test
    fun loadFailureOfABannerPlaceIsNotRetried() {
        TestSdk.start()
        val slot = Slot()
        val c = controller(slot) // every place name reads "", the banner's, whose failures get no retry
        c.show("")
        looper.idle()
        events.clear()
        // The failure is passed on, and the 70 s idle shows that no retry preload is ever
        // scheduled. retryCount stays 0, loading is cleared, and the host is told of the banner
        // failure with the message.
        AdEventRelay("", c, recorder).onLoadFailed(3, "m", 1f)
        looper.idleFor(Duration.ofSeconds(70))
        assertEquals(listOf("onLoadFailed(3)"), events)
        assertEquals(0.0, c.retryCount, 0.0)
        assertFalse(c.loading)
        assertEquals(listOf("onBannerShowFail(m)"), TestSdk.calls)
    }
}
