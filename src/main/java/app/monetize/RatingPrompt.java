/*
 * Shows a rating dialog and, from its positive button, sends the user to the app's store listing.
 */
package app.monetize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.app.autocallrecorder.R;

import app.ads.AdsHelper;

/**
 * Asks for a rating; "Rate" opens the app's store page.
 */
public class RatingPrompt {

    /**
     * Nothing is shown for a null or finishing activity, since the dialog would have no live
     * window to attach to. cancelable decides whether back or an outside tap can dismiss it, and
     * "Later" only closes it.
     */
    public void show(boolean cancelable, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_prompt_title, activity.getString(R.string.app_name)))
                .setMessage(R.string.rate_prompt_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.rate_prompt_rate, (dialog, which) -> openStorePage(activity))
                .setNegativeButton(R.string.rate_prompt_later, null)
                .show();
    }

    /** The app's page in the store app, or on the web when no store app is there. */
    public static void openStorePage(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // resolveActivity returns null when no installed app handles market: links, so the web
        // address from AdsHelper is used instead.
        if (market.resolveActivity(activity.getPackageManager()) == null) {
            market = new Intent(Intent.ACTION_VIEW, Uri.parse(AdsHelper.storeUrl(activity)));
        }
        AdsHelper.open(activity, market);
    }
}
