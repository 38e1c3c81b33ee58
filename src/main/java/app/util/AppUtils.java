/*
 * Collects small app-wide helpers: the package name, and a Config view over the private
 * preferences file "prefs_call_recorder", which AccountHelper also uses.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide helpers.
 */
public final class AppUtils {

    /** The app's own package name, as its store page names it. */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static Config getConfig(Context context) {
        // Each call wraps a new Config around the same preferences file, so every instance reads
        // the same stored values.
        return new Config(context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE));
    }

    /**
     * The app's saved settings.
     */
    public static final class Config {
        /** Key of the saved theme colour; without one the default theme's #F57C00 is used. */
        public static final String KEY_THEME_COLOR = "theme_color";

        private final SharedPreferences prefs;

        Config(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getThemeColor() {
            return prefs.getInt(KEY_THEME_COLOR, 0xFFF57C00);
        }
    }
}
