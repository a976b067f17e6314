// Stand-in for Google Mobile Ads' AppOpenAd. There is no ad server: on the main looper load fills when the unit
// id is not empty and fails with a LoadAdError (invalid request) when it is empty. An ad shows once; the
// stand-in has no screen to keep open, so a show is showed, impression (no paid event: no revenue is known),
// then dismissed at once; a second show, or a show on a finishing activity, fails to show.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public final class AppOpenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private AppOpenAd() {}

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        post(() -> {
            if (callback == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(
                        new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id"));
            } else {
                callback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) {}

    public void show(Activity activity) {
        AdError error = shown ? new AdError(1, "The ad has already been shown")
                : activity == null || activity.isFinishing() ? new AdError(3, "The app is not in the foreground")
                : null;
        shown = true;
        post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (error != null) {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(error);
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {}

        public void onAdFailedToLoad(LoadAdError error) {}
    }
}
