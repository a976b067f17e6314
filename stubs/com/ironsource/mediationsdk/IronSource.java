// Stand-in for the ironSource mediation SDK's IronSource entry point: init with an app key and ad units, then
// banner, interstitial and rewarded video loads and shows. There is no ad server: init with a non-empty app key
// initialises the SDK for its ad units (the init listener is told on the main looper; with an empty key the SDK
// stays uninitialised and the listener is not called); a load of an initialised ad unit fills, any other load
// fails with an IronSourceError. A shown interstitial or rewarded video has no screen to keep open, so it opens
// and closes at once (a rewarded video plays to its end and rewards). Each impression (banner load, full-screen
// show) goes to the impression data listeners; no revenue is known. Listeners are told on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final EnumSet<AD_UNIT> initialisedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static boolean interstitialReady, rewardedAvailable;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedListener;

    private IronSource() {}

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (appKey == null || appKey.isEmpty()) return;
        initialisedUnits.addAll(Arrays.asList(adUnits));
        if (listener != null) post(listener::onInitializationComplete);
    }

    public static void setUserId(String id) {}

    /** The device's advertising id, or "" when Play services cannot give one. */
    public static String getAdvertiserId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null && !impressionListeners.contains(listener)) impressionListeners.add(listener);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {}

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    private static IronSourceError loadError(AD_UNIT unit) {
        return initialisedUnits.contains(unit) ? null
                : new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "ironSource is not initialised for " + unit);
    }

    private static void impression(AD_UNIT unit) {
        ImpressionData data = new ImpressionData(unit.name().toLowerCase(Locale.ROOT), null, null, null);
        for (ImpressionDataListener l : new ArrayList<>(impressionListeners)) l.onImpressionSuccess(data);
    }

    // ── Banner ──

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        if (layout == null) return;
        post(() -> {
            if (layout.destroyed) return;
            IronSourceError error = loadError(AD_UNIT.BANNER);
            layout.loaded = error == null;
            BannerListener l = layout.getBannerListener();
            if (l != null) {
                if (error == null) l.onBannerAdLoaded(); else l.onBannerAdLoadFailed(error);
            }
            if (error == null) impression(AD_UNIT.BANNER);
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        if (layout == null) return;
        layout.destroyed = true;
        layout.loaded = false;
    }

    // ── Interstitial ──

    public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

    public static void loadInterstitial() {
        post(() -> {
            IronSourceError error = loadError(AD_UNIT.INTERSTITIAL);
            if (error == null) interstitialReady = true;
            InterstitialListener l = interstitialListener;
            if (l == null) return;
            if (error == null) l.onInterstitialAdReady(); else l.onInterstitialAdLoadFailed(error);
        });
    }

    public static boolean isInterstitialReady() { return interstitialReady; }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            InterstitialListener l = interstitialListener;
            if (!ready) {
                if (l != null) l.onInterstitialAdShowFailed(noAdsToShow());
                return;
            }
            if (l != null) {
                l.onInterstitialAdOpened();
                l.onInterstitialAdShowSucceeded();
            }
            impression(AD_UNIT.INTERSTITIAL);
            if (l != null) l.onInterstitialAdClosed();
        });
    }

    // ── Rewarded video ──

    public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedListener = listener; }

    public static void loadRewardedVideo() {
        post(() -> {
            if (loadError(AD_UNIT.REWARDED_VIDEO) == null) rewardedAvailable = true;
            if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(rewardedAvailable);
        });
    }

    public static boolean isRewardedVideoAvailable() { return rewardedAvailable; }

    public static void showRewardedVideo() {
        boolean ready = rewardedAvailable;
        rewardedAvailable = false;
        post(() -> {
            RewardedVideoListener l = rewardedListener;
            if (!ready) {
                if (l != null) l.onRewardedVideoAdShowFailed(noAdsToShow());
                return;
            }
            Placement placement = new Placement();
            if (l != null) {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAvailabilityChanged(false);
                l.onRewardedVideoAdStarted();
            }
            impression(AD_UNIT.REWARDED_VIDEO);
            if (l != null) {
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(placement);
                l.onRewardedVideoAdClosed();
            }
        });
    }

    private static IronSourceError noAdsToShow() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }
}
