// Stand-in for Google Mobile Ads' ResponseInfo: which adapter's response was loaded (null when none).
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final AdapterResponseInfo loaded;

    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo) { this.loaded = loadedAdapterResponseInfo; }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loaded; }
}
