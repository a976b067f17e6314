package ad.core

/**
 * Events of one ad slot, from its network back to whoever asked for the ad.
 */
interface AdCallback {
    /** The ad is loaded; [price] is the load time in seconds. */
    fun onBidReceived(slot: AdSlot?, price: Float?)

    /** The load failed; [price] is the load time in seconds. */
    fun onLoadFailed(integer: Int?, message: String?, price: Float? = null)

    /** Showing the ad failed. */
    fun onAdError(integer: Int? = null, message: String? = null, placeId: String? = null)

    /** A load has started. */
    fun onLoaded()

    fun onShown(message: String?)

    fun onClicked(message: String?)

    /** The ad's video has ended. */
    fun onStarted(message: String?)

    fun onClosed(b: Boolean, message: String?)
}
