/*
 * Offers a shared instance whose load and show methods all report "Not used" to the listener at
 * once, without loading anything. Only destroyAdView acts on the held AdView.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AdView;

import p7.AdType;
import x7.AdListener;
import x7.FullAdListener;

public class FacebookAdManager {

    /**
     * Nothing in this class assigns adView, so destroyAdView does work only when some caller has
     * set it.
     */
    public AdView adView;
    public static FacebookAdManager instance;

    public static FacebookAdManager getInstance() {
        if (instance == null) {
            synchronized (FacebookAdManager.class) {
                if (instance == null) instance = new FacebookAdManager();
            }
        }
        return instance;
    }

    public void destroyAdView() {
        // Any exception from destroy is printed and swallowed, so teardown goes on.
        try {
            if (adView != null) adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Banner, native and rewarded requests report ADS_FACEBOOK, while the interstitial methods
     * report FULL_ADS_FACEBOOK, so listeners can tell the two kinds apart.
     */
    public void loadBannerAd(final Context context, final String id, final AdListener listener) {
        listener.onError(AdType.ADS_FACEBOOK, "Not used");

    }

    public void loadNativeAd(final Context context, final String id, final AdListener listener) {
        listener.onError(AdType.ADS_FACEBOOK, "Not used");
    }


    public void loadRewardedAd(final Activity activity, final boolean showDialog, final String id, final AdListener listener) {
        listener.onError(AdType.ADS_FACEBOOK,"Not used");
    }

    public void loadInterstitialAd(String id, Activity activity, FullAdListener listener, boolean showDialog) {
        listener.onError(AdType.FULL_ADS_FACEBOOK,"Not used");
    }

    public void showInterstitialAd(String id, Activity activity, FullAdListener listener, boolean showDialog) {
        listener.onError(AdType.FULL_ADS_FACEBOOK,"Not used");
    }
}
