// Stand-in for Firebase Analytics' FirebaseAnalytics. There is no Firebase project here, so, as the real SDK does
// without one, every logged event is dropped (with a log line saying why and what it was); nothing is sent.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {}

    /** The single instance (the real SDK takes a Context here; the Kotlin extension has none to give). */
    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.w("FirebaseAnalytics", "no Firebase project configured: event '" + name + "' dropped " + params);
    }
}
