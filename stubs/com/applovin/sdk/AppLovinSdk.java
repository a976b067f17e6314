// Stand-in for the AppLovin SDK's AppLovinSdk: with no AppLovin app behind it, showing the mediation debugger
// only logs that it is not available.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private AppLovinSdk() {}

    public static AppLovinSdk getInstance(Context context) { return INSTANCE; }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger not available: no AppLovin SDK in this build");
    }
}
