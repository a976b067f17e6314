/*
 * Keeps one SharedPreferences file, named by PREFS_NAME, behind typed getters and setters that use
 * fixed defaults. getInstance reuses that file through a soft-referenced entry in CACHE and
 * reopens it from the application when the entry is absent or cleared. Each call then returns a
 * new wrapper. Writes use apply, so later reads see a value at once while the disk write happens
 * in the background.
 */
package analytics;

import ad.display.AdSdkManager;
import StringKeys.StringLookup;

import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class PreferenceStore {
    public static final String PREFS_NAME = StringLookup.decode("", "");
    public static final String INTERSTITIAL_SHOWN_KEY;
    public static final String SPLASH_SHOWN_KEY;
    public static final String CARD_SHOWN_KEY;

    // Preference files opened so far, keyed by file name.
    public static HashMap CACHE;
    public SharedPreferences preferences;

    static {
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        StringLookup.decode("", "");
        // Each of these three keys is a decoded prefix followed by the result of TimeStamps.now(),
        // fixed once when the class loads.
        INTERSTITIAL_SHOWN_KEY = StringLookup.decode("", "") + TimeStamps.now();
        SPLASH_SHOWN_KEY = StringLookup.decode("", "") + TimeStamps.now();
        CARD_SHOWN_KEY = StringLookup.decode("", "") + TimeStamps.now();
        CACHE = new HashMap<>();
    }

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceStore getInstance() {
        String tag = PREFS_NAME;
        SoftReference<SharedPreferences> reference;
        SharedPreferences sharedPreferences = null;
        // The garbage collector may clear a SoftReference under memory pressure; get() then
        // returns null and the file is reopened below.
        if (CACHE.containsKey(tag) && ((reference = (SoftReference) CACHE.get(tag)) != null)) {
            sharedPreferences = reference.get();
        }
        if (sharedPreferences == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            sharedPreferences = AdSdkManager.INSTANCE.getApplication().getSharedPreferences(tag, 0);
            CACHE.put(tag, new SoftReference<>(sharedPreferences));
        }
        // Every wrapper built here shares the one cached SharedPreferences object.
        return new PreferenceStore(sharedPreferences);
    }

    /**
     * Missing keys read as 0, 0.0f or false, so a stored zero looks the same as an absent key.
     */
    public final float getFloat(String key) {
        return preferences.getFloat(key, 0.0f);
    }

    public final int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * putFloat, putInt and putBoolean take the value before the key, while putString takes the key
     * first.
     */
    public final void putFloat(float value, String key) {
        preferences.edit().putFloat(key, value).apply();
    }

    public final void putInt(int value, String key) {
        preferences.edit().putInt(key, value).apply();
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final void putBoolean(boolean value, String key) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public final boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

}
