// Stand-in for the ironSource mediation SDK's ISBannerSize: the standard banner (its size is not kept).
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {}
}
