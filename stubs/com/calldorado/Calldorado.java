// Stand-in for the Calldorado caller-ID SDK (not served here), under the obfuscated method names
// that the app calls. Accepted conditions are kept in the app's preferences, the overlay
// permission is the system's, the caller-ID settings are a plain dialog, and a manual search is
// reported sent, shows its answer screen (SearchResultActivity) and then finds no match (no
// caller-ID server here).
package com.calldorado;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;

import java.util.HashMap;
import java.util.Map;

public final class Calldorado {

    public enum Condition { EULA, PRIVACY_POLICY }

    public interface OverlayCallback {
        void a(boolean granted);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("calldorado_stand_in", Context.MODE_PRIVATE);
    }

    /** Accepts (or declines) the given conditions; they are kept. */
    public static void a(Context context, HashMap<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> e : conditions.entrySet()) {
            editor.putBoolean(e.getKey().name(), Boolean.TRUE.equals(e.getValue()));
        }
        editor.apply();
    }

    /** Each condition with whether it has been accepted. */
    public static Map<Condition, Boolean> f(Context context) {
        Map<Condition, Boolean> map = new HashMap<>();
        for (Condition c : Condition.values()) {
            map.put(c, prefs(context).getBoolean(c.name(), false));
        }
        return map;
    }

    /** Whether the permission (the overlay permission) is granted. */
    public static boolean h(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Asks for the overlay permission: answers at once when it is granted, otherwise opens the
     * system's overlay settings and answers when the activity comes back.
     */
    public static void i(final Activity activity, final OverlayCallback callback) {
        if (h(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            callback.a(true);
            return;
        }
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    callback.a(h(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** Starts caller ID once the overlay is granted: nothing runs in the background here. */
    public static void p(Context context) {
    }

    /** Turns the SDK's own ads off for an ad-free user: it shows none here. */
    public static void q(Context context) {
    }

    /** Opens the caller-ID settings. */
    public static void c(Activity activity) {
        Map<Condition, Boolean> accepted = f(activity);
        boolean active = accepted.get(Condition.EULA) && accepted.get(Condition.PRIVACY_POLICY)
                && h(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        new AlertDialog.Builder(activity)
                .setTitle("Caller ID")
                .setMessage(active ? "Caller ID is on." : "Caller ID is off: accept the terms and allow the overlay to turn it on.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The caller-ID settings, under the other name that the app calls. */
    public static void d(Activity activity) {
        c(activity);
    }

    /** A manual search: reported sent, its answer screen opens over the app, then no match is found. */
    public static void l(final Activity activity, final CDOPhoneNumber number, final CDOSearchProcessListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::y);
        handler.post(() -> activity.startActivity(new Intent(activity, SearchResultActivity.class)
                .putExtra(SearchResultActivity.EXTRA_NUMBER, number.toString())));
        handler.post(() -> listener.d(false));
    }
}
