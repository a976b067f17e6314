// Stand-in for Play services' AdvertisingIdClient. It must be called off the main thread (IllegalStateException
// otherwise), and, like a device without Play services, it answers by throwing
// GooglePlayServicesNotAvailableException.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static final class Info {
        public String getId() { return null; }
    }
}
