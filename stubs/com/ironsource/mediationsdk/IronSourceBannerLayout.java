// Stand-in for the ironSource mediation SDK's IronSourceBannerLayout: the view a banner loads into. A click on
// a loaded banner tells its BannerListener (on the main looper).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;
    boolean loaded, destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded && !destroyed && bannerListener != null) bannerListener.onBannerAdClicked();
        }));
    }

    public BannerListener getBannerListener() { return bannerListener; }

    public void setBannerListener(BannerListener listener) { bannerListener = listener; }
}
