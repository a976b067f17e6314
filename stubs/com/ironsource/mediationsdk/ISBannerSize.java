// Stand-in for the ironSource mediation SDK's ISBannerSize: the standard 320x50 banner.
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width, height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
