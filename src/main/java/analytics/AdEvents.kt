package analytics

/**
 * Ad events the SDK reports; SdkTools.AnalyticsHelper branches on their order.
 */
enum class AdEvents {
    /** A load was started (no data). */
    LOAD_REQUEST,
    /** A load failed (code and message). */
    LOAD_FAIL,
    /** A load succeeded (a value: its time). */
    LOADED,
    /** The time a failed load took (a value). */
    LOAD_FAIL_TIME,
    /** The app came to the foreground (no data). */
    LAUNCH,
    /** The game asked for an ad (ad type). */
    AD_REQUEST,
    /** An ad could not be shown (code and message). */
    SHOW_FAIL,
    /** An ad was shown (ad type). */
    SHOW,
    /** An ad was clicked (ad type). */
    CLICK,
    /** An ad was closed (ad type). */
    CLOSE,
}
