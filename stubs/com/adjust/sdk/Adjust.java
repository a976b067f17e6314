// Stand-in for the Adjust attribution SDK's Adjust entry point. There is no attribution server: the SDK starts
// only for a valid config (app token set, environment "sandbox" or "production"), events are checked and logged but
// never sent, and no attribution ever arrives, so getAttribution() stays null and the listener is never called.
package com.adjust.sdk;

import android.text.TextUtils;
import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {}

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            log(adjustConfig, "Adjust already initialized");
            return;
        }
        String invalid = adjustConfig == null ? "missing config" : adjustConfig.invalidReason();
        if (invalid != null) {
            Log.e(TAG, "Adjust not started: " + invalid);
            return;
        }
        config = adjustConfig;
        log(config, "Adjust started in " + config.environment + ", no attribution server reachable");
    }

    /** The attribution the server sent; there is no server here, so none has arrived. */
    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not started: event dropped");
        } else if (event == null || TextUtils.isEmpty(event.token)) {
            Log.e(TAG, "event without a token dropped");
        } else {
            log(config, "event " + event.token + " kept, not sent (no server), resumed=" + resumed);
        }
    }

    private static void log(AdjustConfig c, String message) {
        if (c != null && c.logLevel != LogLevel.SUPRESS) Log.d(TAG, message);
    }
}
