/*
 * Transparent pass-through activity that forwards the click_type, click_value and PackageName
 * extras to one of two activity class names stored in AppPrefs, then finishes. If the value is
 * "gcm_applaunch", or from_inhouse is anything other than "false", a non-empty fallback activity
 * is started after a full-screen ad. Otherwise, or when there is no fallback, launchTarget starts
 * the primary activity. A missing key or value just finishes.
 */
package engine.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import ads.AdManager;

import core.AppPrefs;

public class MapperActivity extends Activity {
    /**
     * Both names are read in onCreate before any launch, and launchTarget depends on
     * primaryActivity having been set there.
     */
    public String primaryActivity;
    public String fallbackActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so that this activity draws nothing of its own before it
        // finishes.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        AppPrefs appPreferences = new AppPrefs(this);
        primaryActivity = appPreferences.getPrimaryActivity();
        fallbackActivity = appPreferences.getFallbackActivity();

        Intent resultIntent = getIntent();
        String key = resultIntent.getStringExtra("click_type");
        String value = resultIntent.getStringExtra("click_value");
        String fromInhouse = resultIntent.getStringExtra("from_inhouse");
        String packageName = resultIntent.getStringExtra("PackageName");

        if (key != null && value != null) {
            // Example: a null or "true" from_inhouse takes this branch, and so does
            // "gcm_applaunch" even when from_inhouse is "false". Only "false" together with
            // another value reaches the else branch.
            if (value.equalsIgnoreCase("gcm_applaunch") || fromInhouse == null || !fromInhouse.equalsIgnoreCase("false")) {
                System.out.println("0643 key value 222  " + key + " " + value + "  " + fromInhouse + "  " + fallbackActivity);

                if (fallbackActivity != null && !fallbackActivity.isEmpty()) {
                    System.out.println("0643 key value 333  " + key + "   " + value + "  " + fromInhouse + "  " + fallbackActivity);
                    // The ad call runs before the target is started and before finish.
                    AdManager.getInstance().showFullAds(this, false);
                    Intent mainIntent = new Intent();
                    mainIntent.setClassName(this, fallbackActivity);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With NEW_TASK, CLEAR_TASK clears the existing task, so the target starts as
                    // its root.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.putExtra("click_type", key);
                    mainIntent.putExtra("click_value", value);
                    mainIntent.putExtra("PackageName", packageName);
                    try {
                        startActivity(mainIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    System.out.println("0643 key value 444" + key + " " + value + "  " + fromInhouse + "  " + fallbackActivity);
                    launchTarget(key, value, packageName);
                }
            } else {
                System.out.println("0643 key value 111" + key + " " + value + "  " + fromInhouse + "  " + fallbackActivity);
                launchTarget(key, value, packageName);
            }
        } else {
            System.out.println("0643 key value 555 " + key + " " + value + "  " + fromInhouse + "  " + fallbackActivity);
            finish();
        }
    }

    /**
     * A null primaryActivity starts nothing. An empty name is not filtered here, unlike the
     * fallback. finish runs in every case.
     */
    public final void launchTarget(String key, String value, String packageName) {

        if (primaryActivity != null) {
            Intent intent = new Intent();

            intent.setClassName(MapperActivity.this, primaryActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click_type", key);
            intent.putExtra("click_value", value);
            intent.putExtra("PackageName", packageName);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
