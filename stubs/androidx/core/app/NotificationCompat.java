// Stand-in for androidx.core's NotificationCompat: only the Builder members the project calls, building a real
// android.app.Notification through the framework's Notification.Builder (API 26+, so the channel id is used directly).
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context, String channelId) { b = new Notification.Builder(context, channelId); }

        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) { b.setSound(sound); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Notification build() { return b.build(); }
    }
}
