/*
 * Routes the app's ad requests and outside screens through one shared instance. Ad loads and shows
 * go to the app-open and interstitial managers with ids from AdConfig, and each flow listens for
 * the outcome. A banner result closes the given state listener, the launch ad reports load success
 * or failure and then runs a continuation once shown, and other full-screen shows ignore the
 * result. Purchase checks go through AdUtils, and deep-link values pick one outside screen.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.app.autocallrecorder.R;

import app.ads.AdUtils;
import app.ads.AdsHelper;
import app.ads.AppOpenAdManager;
import app.ads.FacebookAdManager;
import app.monetize.RatingPrompt;
import banner.BannerView;
import config.AdConfig;
import listeners.AdCallback;
import listeners.AdStateListener;
import p7.AdType;
import x7.FullAdListener;

/**
 * The app's ad slots (launch ad through the app-open ad, banners, native and full-screen ads),
 * and the screens that the drawer and deep links open. No ad network answers here: every request
 * ends in "no fill", its callback still runs so each flow goes on, and slots stay empty.
 */
public class AdManager {
    private static AdManager instance;

    /**
     * Made lazily once; synchronized so two threads cannot each create an instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** A banner slot: an empty placeholder, since no banner ever fills it. */
    public View getBannerView(Activity activity) {
        return getBannerAdView(activity, null);
    }

    /** A banner slot whose state (closed on no fill) goes to the listener. */
    public View getBannerAdView(Activity activity, final AdStateListener listener) {
        BannerView banner = new BannerView(activity, listener);
        // When the load answers, a given listener hears onFullAdClosed whatever the result, so a
        // caller waiting on the slot can go on; a null listener is allowed.
        FacebookAdManager.getInstance().loadBannerAd(activity, AdConfig.getInstance().bannerId, (type, error) -> {
            if (listener != null) {
                listener.onFullAdClosed();
            }
        });
        return banner;
    }

    /** A native ad slot: an empty placeholder. */
    public View getNativeAdView(Activity activity) {
        // The load result is ignored, and the slot is returned without a listener.
        FacebookAdManager.getInstance().loadNativeAd(activity, AdConfig.getInstance().nativeId, (type, error) -> { });
        return new BannerView(activity, null);
    }

    /** Loads the launch ad; the callback hears whether it loaded. */
    public void loadFullAds(Activity activity, final AdCallback callback) {
        // The listener maps the load outcome onto the AdCallback: loaded becomes onAdLoaded, any
        // error becomes onAdFailed, and a close is ignored; callback must not be null.
        AppOpenAdManager.getInstance(activity).loadAd(activity, AdConfig.getInstance().appOpenId, new FullAdListener() {
            @Override
            public void onLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onError(AdType type, String error) {
                callback.onAdFailed();
            }
        }, true);
    }

    /** Shows the launch ad; onDone runs once it closes or cannot show. */
    public void showFullAds(Activity activity, final Runnable onDone) {
        // Both close and error run onDone, so the caller's next step happens whether or not the ad
        // was seen; onLoaded does nothing here, and onDone must not be null.
        AppOpenAdManager.getInstance(activity).showAd(activity, AdConfig.getInstance().appOpenId, new FullAdListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onClosed() {
                onDone.run();
            }

            @Override
            public void onError(AdType type, String error) {
                onDone.run();
            }
        });
    }

    /** Shows a full-screen ad if one is ready; the app goes on either way. */
    public void showFullAds(Activity activity, boolean showDialog) {
        // Every outcome is ignored; showDialog is handed on unchanged.
        FacebookAdManager.getInstance().showInterstitialAd(AdConfig.getInstance().fullAdsId, activity, new FullAdListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onError(AdType type, String error) {
            }
        }, showDialog);
    }

    public void showExitAd(Activity activity) {
        // The exit, note and notification moments all use the same interstitial with showDialog
        // false.
        showFullAds(activity, false);
    }

    public void showNoteAd(Activity activity) {
        showFullAds(activity, false);
    }

    public void showNotificationAd(Activity activity) {
        showFullAds(activity, false);
    }

    /** The plans are offered at launch to a user who owns none. */
    public boolean shouldShowBillingPage(Context context) {
        // AdUtils.isPremium rereads the purchases on each call, so the answer follows the latest
        // purchase state.
        return !AdUtils.isPremium(context);
    }

    /** Opens the plans screen. */
    public void openProScreen(Activity activity) {
        try {
            // The plans screen is named by a class-name string, so a missing class only shows up
            // at run time; it is caught and logged instead of ending the app.
            activity.startActivity(new Intent().setClassName(activity, "engine.app.inapp.BillingListActivityNew"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Asks before leaving the app; "Exit" finishes the screen. */
    public void showExitPrompt(final Activity activity, View anchor) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_prompt_message)
                .setPositiveButton(R.string.exit_prompt_exit, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.exit_prompt_stay, null)
                .show();
    }

    /** The app's name and version. */
    public void showAboutUs(Activity activity) {
        // Stays "" when the package info cannot be read, and a null versionName is shown as "" as
        // well.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version == null ? "" : version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The push deep links that the dashboard hands on. */
    public void handleDeepLink(Activity activity, String value) {
        // value must not be null, as a switch on a null String throws NullPointerException;
        // unknown values do nothing.
        switch (value) {
            case "gcm_force_appUpdate":
                // A forced-update push only opens the store page.
                RatingPrompt.openStorePage(activity);
                break;
            case "gcm_shareapp":
                new AdsHelper().shareApp(activity);
                break;
            case "gcm_feedback":
                new AdsHelper().openFeedback(activity);
                break;
            case "gcm_rateapp":
                new RatingPrompt().show(true, activity);
                break;
            case "gcm_removeads":
                openProScreen(activity);
                break;
            case "gcm_moreapp":
                new AdsHelper().openMoreApps(activity);
                break;
            default:
                break;
        }
    }
}
