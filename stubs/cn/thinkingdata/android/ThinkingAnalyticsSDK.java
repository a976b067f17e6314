// Stand-in for the ThinkingData analytics SDK's ThinkingAnalyticsSDK: one instance per app id. There is no server:
// every track / user_set / user_setOnce call becomes a record in the instance's local in-memory queue (what the real
// SDK keeps before upload), readable with getQueuedEvents(); nothing is ever sent. A record is a JSONObject with
// "#type", "#event_name" (track only), "#time" (device time corrected by calibrateTime), "#zone_offset" (hours, from
// the config's time zone), "#account_id" (after login) and "properties" (for track: dynamic super properties, then
// the event's own). Auto-tracked types are ignored: no lifecycle or crash hooks exist here.
package cn.thinkingdata.android;

import android.text.format.DateUtils;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_CRASH, APP_END, APP_VIEW_SCREEN, APP_CLICK }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static volatile long timeOffset;
    private static volatile boolean trackLog;

    private final TDConfig config;
    private final List<JSONObject> queue = new ArrayList<>();
    private String accountId;
    private DynamicSuperPropertiesTracker dynamicTracker;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) return null;
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                INSTANCES.put(config.appId, sdk);
            }
            return sdk;
        }
    }

    /** Takes a trusted current time (ms); later records' #time is the device time shifted by the difference. */
    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public synchronized void login(String accountId) {
        if (accountId != null && !accountId.isEmpty()) this.accountId = accountId;
    }

    public synchronized void enableThirdPartySharing(int types) {}

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicTracker = tracker;
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {}

    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        DynamicSuperPropertiesTracker tracker;
        synchronized (this) {
            tracker = dynamicTracker;
        }
        if (tracker != null) copy(tracker.getDynamicSuperProperties(), merged);
        copy(properties, merged);
        enqueue("track", eventName, merged);
    }

    public void user_set(JSONObject properties) {
        enqueue("user_set", null, copy(properties, new JSONObject()));
    }

    public void user_setOnce(JSONObject properties) {
        enqueue("user_setOnce", null, copy(properties, new JSONObject()));
    }

    /** The records kept so far, oldest first (a snapshot). */
    public synchronized List<JSONObject> getQueuedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(queue));
    }

    private synchronized void enqueue(String type, String eventName, JSONObject properties) {
        JSONObject record = new JSONObject();
        try {
            record.put("#type", type);
            if (eventName != null) record.put("#event_name", eventName);
            long time = System.currentTimeMillis() + timeOffset;
            record.put("#time", time);
            record.put("#zone_offset", config.timeZone.getOffset(time) / (double) DateUtils.HOUR_IN_MILLIS);
            if (accountId != null) record.put("#account_id", accountId);
            record.put("properties", properties);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        queue.add(record);
        if (trackLog) Log.d(TAG, "queued (not sent) for app " + config.appId + ": " + record);
    }

    private static JSONObject copy(JSONObject from, JSONObject to) {
        if (from == null) return to;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return to;
    }
}
