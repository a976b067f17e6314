// Stand-in for Google Mobile Ads' NativeAd: the assets of a loaded native ad (headline, body, call to action,
// advertiser, price, store, star rating, icon, media, response info) and its events. An ad loaded by the stand-in AdLoader has no creative, so its
// assets are null; the public constructor builds an ad with assets. The impression (recorded once, when a
// NativeAdView shows the ad) tells the AdListener (no paid event: no revenue is known); a click on the ad tells
// the AdListener. Events come on the main looper.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /** An image asset of a native ad. */
    public static class Image {
        public Drawable getDrawable() { return null; }
    }

    private final String headline, body, callToAction, advertiser, price, store;
    private final Double starRating;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private boolean impressed, destroyed;

    public NativeAd(String headline, String body, String callToAction, String advertiser, String price, String store,
                    Double starRating, Image icon, MediaContent mediaContent, ResponseInfo responseInfo,
                    AdListener adListener) {
        this.advertiser = advertiser;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
    }

    public String getHeadline() { return headline; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public String getAdvertiser() { return advertiser; }

    public String getPrice() { return price; }

    public String getStore() { return store; }

    public Double getStarRating() { return starRating; }

    public Image getIcon() { return icon; }

    public MediaContent getMediaContent() { return mediaContent; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void setOnPaidEventListener(OnPaidEventListener listener) {}

    /** Records the ad's impression once (NativeAdView calls it when it shows the ad). */
    public void recordImpression() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (impressed || destroyed) return;
            impressed = true;
            if (adListener != null) adListener.onAdImpression();
        });
    }

    /** A click on the ad's call-to-action view. */
    public void performClick() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) adListener.onAdClicked();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
