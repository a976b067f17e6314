// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no Firebase project here, so a registration
// token cannot be had: every getToken() task fails (listeners are told on the main looper).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException(
                "No Firebase project configured: cannot register for a messaging token"));
        return source.getTask();
    }
}
