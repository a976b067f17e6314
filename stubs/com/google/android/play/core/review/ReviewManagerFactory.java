// Stand-in for Play in-app review's ReviewManagerFactory. The review flow needs the Play Store app
// ("com.android.vending"): when the device has none, requestReviewFlow() fails saying so. When it is installed the
// request succeeds, and launching completes successfully, as the real flow does whether or not a dialog is shown.
// Launching fails for a missing ReviewInfo or an activity that is finishing.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewManagerFactory {
    static final String PLAY_STORE = "com.android.vending";

    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
                try {
                    app.getPackageManager().getPackageInfo(PLAY_STORE, 0);
                    source.setResult(new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    source.setException(new IllegalStateException(
                            "In-app review unavailable: the Play Store app is not installed on this device"));
                }
                return source.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                if (reviewInfo == null) {
                    source.setException(new IllegalArgumentException("No ReviewInfo: request the review flow first"));
                } else if (activity == null || activity.isFinishing()) {
                    source.setException(new IllegalStateException("No running activity to show the review in"));
                } else {
                    source.setResult(null);
                }
                return source.getTask();
            }
        };
    }
}
