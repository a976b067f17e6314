// Stand-in for the Facebook SDK's FacebookSdk: initialization reads the app id from the manifest meta-data
// "com.facebook.sdk.ApplicationId" (none means no Facebook app is set up) and reports back on the main looper.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;
    private static volatile String applicationId;

    private FacebookSdk() {}

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        applicationId = readApplicationId(context);
        initialized = true;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    /** The configured app id, or null when the SDK is not initialized or the app declares none. */
    public static String getApplicationId() {
        String id = applicationId;
        return initialized && id != null && !id.isEmpty() ? id : null;
    }

    private static String readApplicationId(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            return id == null ? null : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
