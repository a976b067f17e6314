// Stand-in for Google Mobile Ads' ResponseInfo: which adapter's response was loaded (null when none).
package com.google.android.gms.ads;

public final class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return null; }
}
