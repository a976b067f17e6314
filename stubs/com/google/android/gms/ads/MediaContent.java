// Stand-in for Google Mobile Ads' MediaContent: the media of a native ad, with its VideoController.
package com.google.android.gms.ads;

public final class MediaContent {
    private final boolean hasVideo;
    private final VideoController videoController = new VideoController();

    public MediaContent(boolean hasVideoContent) { this.hasVideo = hasVideoContent; }

    public boolean hasVideoContent() { return hasVideo; }

    public VideoController getVideoController() { return videoController; }
}
