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
    private val events = mutableListOf<String>()
    private var errorCode: Int? = null
    private val looper get() = shadowOf(Looper.getMainLooper())

    private inner class Slot : AdSlot() {
        var ready = false
        override fun load(placeId: String?, callback: AdCallback?) {}
        override fun show(placeId: String) { events += "show($placeId)" }
        override fun preload() { events += "preload" }
        override fun isReady() = ready
    }

    private val recorder = object : AdCallback {
        override fun onBidReceived(slot: AdSlot?, price: Float?) { events += "onBidReceived($price)" }
        override fun onLoadFailed(integer: Int?, message: String?, price: Float?) { events += "onLoadFailed($integer)" }
        override fun onAdError(integer: Int?, message: String?, placeId: String?) {
            errorCode = integer
            events += "onAdError($placeId)"
        }
        override fun onLoaded() {}
        override fun onShown(message: String?) {}
        override fun onClicked(message: String?) {}
        override fun onStarted(message: String?) {}
        override fun onClosed(b: Boolean, message: String?) { events += "onClosed($b, $message)" }
    }

    private fun controller(slot: Slot) = AdController("", "", null).apply { adSlot = slot; listener = recorder }

    @Test
    fun showLoadsWithATimeoutUnlessTheSlotIsReady() {
        TestSdk.reset()
        val slot = Slot()
        val c = controller(slot)
        c.show("")
        assertTrue(c.loading)
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals(listOf("preload"), events)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf("preload", "onAdError()"), events)
        assertEquals(999999, errorCode)
        assertFalse(c.loading)
        assertTrue(c.timedOut)

        events.clear()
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
        c.price = 3.0
        relay.onBidReceived(slot, 1f) // not loading: passed on only
        assertEquals(0.0, c.price, 0.0)
        slot.ready = true
        c.loading = true
        relay.onBidReceived(slot, 1f)
        c.loading = true
        c.timedOut = true
        relay.onBidReceived(slot, 1f)
        assertEquals(listOf("onBidReceived(1.0)", "onBidReceived(1.0)", "show()", "onBidReceived(1.0)"), events)

        events.clear()
        relay.onClosed(true, null)
        relay.onAdError(1, "m", null)
        assertEquals(listOf("preload", "onClosed(true, )", "preload", "onAdError()"), events)
    }

    @Test
    fun loadFailureOfABannerPlaceIsNotRetried() {
        TestSdk.start()
        val slot = Slot()
        val c = controller(slot) // every place name reads "", the banner's, whose failures get no retry
        c.show("")
        looper.idle()
        events.clear()
        AdEventRelay("", c, recorder).onLoadFailed(3, "m", 1f)
        looper.idleFor(Duration.ofSeconds(70))
        assertEquals(listOf("onLoadFailed(3)"), events)
        assertEquals(0.0, c.price, 0.0)
        assertFalse(c.loading)
        assertEquals(listOf("onBannerShowFail(m)"), TestSdk.calls)
    }
}
