// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that apps extend to receive pushed
// messages and new registration tokens. Nothing delivers pushes here; a test can call the callbacks directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}
}
