/*
 * Base class for one loadable ad unit. It holds the state, callback, load start time and slot id
 * that subclasses fill in during load and show. An optional one-minute expiry timer, started
 * through HandlerHolder, returns a slot still in LOADED to IDLE. toSeconds converts elapsed load
 * time for callbacks.
 */
package ad.core

import analytics.AppLog
import analytics.HandlerHolder
import android.os.CountDownTimer
import kotlin.math.roundToInt

abstract class AdSlot {
    var state = AdSlotState.IDLE
    var callback: AdCallback? = null
    var loadStartTime = 0L
    var expiryTimer: SlotExpiryTimer? = null
    var slotId: String? = null

    abstract fun load(placeId: String?, callback: AdCallback?)
    abstract fun show(placeId: String)
    abstract fun preload()
    abstract fun isReady(): Boolean

    fun startExpiry() {
        HandlerHolder.post { startExpiryTimer(this) }
    }

    // Marks a new load as under way.
    fun resetLoadState() {
        state = AdSlotState.LOADING
    }

    fun cancelExpiry() {
        expiryTimer?.cancel()
    }

    /**
     * Replaces any running expiry timer on the given slot, so repeated calls never stack
     * countdowns.
     */
    fun startExpiryTimer(slot: AdSlot) {
        slot.expiryTimer?.cancel()
        slot.expiryTimer = SlotExpiryTimer(slot)
        slot.expiryTimer!!.start()
    }

    // Milliseconds to seconds, rounded to two decimals.
    fun toSeconds(ms: Long): Float {
        // Negative spans clamp to zero. For example, 1234 ms becomes 1.234, times 100 gives 123.4,
        // which rounds to 123 and yields 1.23.
        val s = if (ms < 0) 0L else ms
        return (s / 1000f * 100).roundToInt() / 100f
    }

    // Resets a loaded slot back to idle after one minute.
    class SlotExpiryTimer(private val slot: AdSlot) : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // Only a LOADED slot is reset; a LOADING or IDLE slot is left unchanged.
            if (slot.state == AdSlotState.LOADED) {
                AppLog.log(StringKeys.StringLookup.decode("", ""))
                slot.state = AdSlotState.IDLE
            }
        }
    }
}
