/*
 * Starts outside screens for sharing, more apps, feedback and the privacy policy, all through
 * open. open adds a new task for non-activity contexts and turns a missing handler into a short
 * toast. Whether ads may be requested depends only on having a connected network.
 */
package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.R;

/**
 * The app's links out (share, more apps, feedback, terms) and whether ads may be requested.
 */
public class AdsHelper {

    /** Ads are requested only with a network connection. */
    public static boolean canShowAds(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the terms row (a link to the privacy policy) when asked, else hides it. */
    public void setUpTermsLayout(final Activity activity, LinearLayout layout, boolean show) {
        if (!show) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Old children are removed first, so calling this again does not add a second terms row.
        layout.removeAllViews();
        TextView terms = new TextView(activity);
        terms.setText(R.string.accept_terms_text);
        // The policy address comes from a string resource and opens in whatever app handles a view
        // intent.
        terms.setOnClickListener(v -> open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)))));
        layout.addView(terms);
    }

    public void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, context.getString(R.string.app_name), storeUrl(context)));
        open(context, Intent.createChooser(share, context.getString(R.string.share_app_title)));
    }

    public void openMoreApps(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_url))));
    }

    public void openFeedback(Context context) {
        // A bare mailto: with ACTION_SENDTO offers only email apps and leaves the recipient empty.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name)));
        open(context, mail);
    }

    public static String storeUrl(Context context) {
        // Built from the running package name, so it always points to this app's own store page.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** Starts an outside screen; says so when no app can open it. */
    public static void open(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
