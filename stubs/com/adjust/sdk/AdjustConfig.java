// Stand-in for the Adjust attribution SDK's AdjustConfig: app token, environment and options for Adjust.onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Config checked by Adjust.onCreate; unlike the SDK, setAppSecret and
 * setOnAttributionChangedListener store nothing here, so no secret or listener is ever kept.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {}

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {}

    String invalidReason() {
        if (context == null) return "missing context";
        if (TextUtils.isEmpty(appToken)) return "missing app token";
        if (!ENVIRONMENT_SANDBOX.equals(environment) && !ENVIRONMENT_PRODUCTION.equals(environment)) {
            return "unknown environment '" + environment + "'";
        }
        return null;
    }
}
