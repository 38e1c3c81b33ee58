/*
 * Wraps one private SharedPreferences file; each method reads or writes a single key. Writes use
 * apply, so they are saved in the background while a read in the same process sees the new value
 * at once. Defaults stand in for keys never written: first launch reads true until
 * setFirstLaunch(false), and the payloads and fallback read null.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launch state of the app: first launch, whether the permission screen was passed, and the
 * targets and payloads of the notification relay.
 */
public class AppPrefs {
    private static final String FILE = "app_prefs";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_LAUNCH_VALUE = "first_launch_value";

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Set once the permission screen has been passed; the splash then goes straight on. */
    public void markLaunched(boolean launched) {
        prefs.edit().putBoolean(KEY_LAUNCHED, launched).apply();
    }

    /**
     * Reads the key that markLaunched writes, so this is false until the permission screen has
     * been passed once.
     */
    public boolean isPermissionGranted() {
        return prefs.getBoolean(KEY_LAUNCHED, false);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public String getFirstLaunchValue() {
        // Kept as a string beside the boolean flag; an unset value reads as "true".
        return prefs.getString(KEY_FIRST_LAUNCH_VALUE, "true");
    }

    public void setFirstLaunchValue(String value) {
        prefs.edit().putString(KEY_FIRST_LAUNCH_VALUE, value).apply();
    }

    public String getFirebaseAlarmPayload() {
        return prefs.getString("firebase_alarm_payload", null);
    }

    public String getTopicAlarmPayload() {
        return prefs.getString("topic_alarm_payload", null);
    }

    /** The screen a notification click opens; the launch screen unless set. */
    public String getPrimaryActivity() {
        return prefs.getString("primary_activity", "com.app.engine.SplashActivity");
    }

    /**
     * Null when unset, so callers must cope with a missing target.
     */
    public String getFallbackActivity() {
        return prefs.getString("fallback_activity", null);
    }
}
