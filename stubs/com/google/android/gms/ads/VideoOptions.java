// Stand-in for Google Mobile Ads' VideoOptions: whether ad videos start muted is taken and not kept.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() { return new VideoOptions(); }
    }
}
