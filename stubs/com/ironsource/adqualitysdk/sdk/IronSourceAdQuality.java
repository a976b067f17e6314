// Stand-in for the ironSource Ad Quality SDK's IronSourceAdQuality: initialize succeeds with a non-empty app key
// and fails (ILLEGAL_APP_KEY) with an empty one; the config's listener is told on the main looper.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private IronSourceAdQuality() {}

    public static IronSourceAdQuality getInstance() { return INSTANCE; }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        ISAdQualityInitListener l = config == null ? null : config.getAdQualityInitListener();
        if (l == null) return;
        boolean ok = appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) l.adQualitySdkInitSuccess();
            else l.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "The app key is empty");
        });
    }
}
