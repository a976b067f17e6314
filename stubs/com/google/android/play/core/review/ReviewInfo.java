// Stand-in for Play in-app review's ReviewInfo: the token a successful requestReviewFlow() hands to launchReviewFlow().
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
