/*
 * Manages one app-open ad through the AppLovin MAX SDK, kept in the shared appOpenAd field between
 * calls. loadAd builds and loads the ad unless one is already ready. showAd swaps in its own
 * listener, shows a ready ad, and on close clears the field and starts a silent reload. loadAd
 * must run before showAd, or showAd reports an error. Callers reach the manager through
 * getInstance, which creates one instance on first use.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import p7.AdType;
import x7.FullAdListener;

public class AppOpenAdManager {

    public static AppOpenAdManager instance;
    public MaxAppOpenAd appOpenAd ;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static AppOpenAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppOpenAdManager .class) {
                if (instance == null) {
                    instance = new AppOpenAdManager (context);
                }
            }
        }
        return instance;
    }

    public AppOpenAdManager(Context context) {
    }

    /**
     * retry decides whether load results reach the listener. Reloads started after an ad closes
     * pass false, so a background reload that loads or fails reports nothing.
     */
    public void loadAd(final Context context, final String id, final FullAdListener listener, final boolean retry) {

        if (context == null || id == null || id.equals("")) {
            listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, "Id null");
            return;
        }
        // An ad that is already loaded is kept, and the listener gets no callback at all on this
        // path.
        if (appOpenAd != null && appOpenAd.isReady()) {
            return;
        }
        // Any earlier ad that is not ready, such as one still loading, is replaced by a new
        // object.
        appOpenAd = new MaxAppOpenAd(id, context);

        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                if (retry) listener.onLoaded();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (retry) {
                    listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, error.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Clearing the field first makes the isReady check fall through, so the nested
                // loadAd call builds a fresh ad.
                appOpenAd = null;
                listener.onClosed();
                loadAd(context, id, listener,false);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, error.getMessage());
            }
        });


        appOpenAd.loadAd();

    }

    public void showAd(final Activity activity, final String id, final FullAdListener listener) {
        if (activity == null || id == null || id.equals("")) {
            listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, "Id null");
            return;
        }
        // appOpenAd is still null if loadAd has never run.
        if (appOpenAd == null || !AppLovinSdk.getInstance(activity).isInitialized()) {
            listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, "Not Initialized ");
            return;

        }

        if (appOpenAd.isReady()) {
            // This replaces the listener set by loadAd, so from now on load failures reach the
            // listener whatever retry was.
            appOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, error.getMessage());
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {

                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    appOpenAd = null;
                    listener.onClosed();
                    //preload app open ad for next session
                    loadAd(activity, id, listener,false);

                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, error.getMessage());

                }
            });
            // On close, the listener below gets onClosed before the reload starts.
            appOpenAd.showAd();
        } else {
            //call load ad if ad not available now
            appOpenAd.loadAd();
            listener.onError(AdType.APP_OPEN_ADS_APPLOVIN, "Ad not ready ");
        }

    }


}
