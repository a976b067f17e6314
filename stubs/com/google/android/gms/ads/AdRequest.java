// Stand-in for Google Mobile Ads' AdRequest: an empty request built with AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code of a load whose request (here: its ad unit id) is invalid. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
