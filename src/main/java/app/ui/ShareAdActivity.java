/*
 * Activity helpers for showing a banner ad and sharing a recording. addAdBanner shows or hides the
 * given layout based on ad permission and premium status. shareSoundFile sends a file to another
 * app through a FileProvider content URI, along with promotional text carrying a store link built
 * from the package name.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.ads.AdsHelper;
import app.ads.AdUtils;
import flags.AppFlags;
import ads.AdManager;

import com.app.autocallrecorder.R;

import java.io.File;

public class ShareAdActivity extends AppCompatActivity {

    public void addAdBanner(ViewGroup bannerLayout) {
        // The banner is added only when ads are allowed and the user is not premium; otherwise the
        // container is set to GONE so it takes no space.
        if (AdsHelper.canShowAds(this) && !AdUtils.isPremium(this)) {

            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.addView(AdManager.getInstance().getBannerView(this));
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    public void shareSoundFile(Context activity,File file) {

        // AppFlags.enabled is cleared before the chooser opens.
        AppFlags.enabled = false;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");

            String shareBody = "Download this cool " + activity.getString(R.string.app_name) + " app from https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            share.setType("audio/*");
            // Lets the receiving app read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String packageName = activity.getApplicationContext().getPackageName();

            // The authority is the package name plus .provider, which has to match a FileProvider
            // declared by the app. getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths.
            Uri fileUri = FileProvider.getUriForFile(activity, packageName + ".provider", file);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            activity.startActivity(Intent.createChooser(share, "Share Sound File"));

    }
}
