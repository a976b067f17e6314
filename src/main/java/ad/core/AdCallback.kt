package ad.core

/**
 * Events of one ad slot, from its network back to whoever asked for the ad.
 */
interface AdCallback {
    /** The ad is loaded; [loadSeconds] is the load time in seconds. */
    fun onAdLoaded(slot: AdSlot?, loadSeconds: Float?)

    /** The load failed; [loadSeconds] is the load time in seconds. */
    fun onLoadFailed(code: Int?, message: String?, loadSeconds: Float? = null)

    /** Showing the ad failed. */
    fun onShowFailed(code: Int? = null, message: String? = null, placeId: String? = null)

    /** A load has started. */
    fun onLoadStarted()

    fun onShown(placeId: String?)

    fun onClicked(placeId: String?)

    /** The ad's video has ended. */
    fun onVideoEnded(placeId: String?)

    fun onClosed(completed: Boolean, placeId: String?)
}
