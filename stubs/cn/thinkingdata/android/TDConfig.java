// Stand-in for the ThinkingData analytics SDK's TDConfig: one config per app id (project id, time zone).
package cn.thinkingdata.android;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps one config per app id and ignores the context and server URL; setMode does nothing here,
 * while the SDK's mode changes how data is sent.
 */
public class TDConfig {
    public enum ModeEnum { NORMAL }

    private static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    final String appId;
    TimeZone timeZone = TimeZone.getDefault();

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        String key = appId == null ? "" : appId;
        synchronized (INSTANCES) {
            TDConfig config = INSTANCES.get(key);
            if (config == null) {
                config = new TDConfig(key);
                INSTANCES.put(key, config);
            }
            return config;
        }
    }

    public void setDefaultTimeZone(TimeZone zone) {
        if (zone != null) timeZone = zone;
    }

    public void setMode(ModeEnum mode) {}
}
