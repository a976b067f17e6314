// Stand-in for the ThinkingData analytics SDK's TDConfig: one config per app id (project id, server URL, time zone, mode).
package cn.thinkingdata.android;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum { NORMAL }

    private static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    final Context context;
    final String appId;
    final String serverUrl;
    TimeZone timeZone = TimeZone.getDefault();
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        String key = appId == null ? "" : appId;
        synchronized (INSTANCES) {
            TDConfig config = INSTANCES.get(key);
            if (config == null) {
                config = new TDConfig(context, key, serverUrl);
                INSTANCES.put(key, config);
            }
            return config;
        }
    }

    public void setDefaultTimeZone(TimeZone zone) {
        if (zone != null) timeZone = zone;
    }

    public void setMode(ModeEnum mode) {
        if (mode != null) this.mode = mode;
    }
}
