/*
 * Builds the "more" menu screen, with a login header and a list of menu rows. After the layout is
 * inflated, onViewCreated binds the header views and then registers this fragment as the click
 * listener for each row. Each click only passes the row's view id to the hosting activity through
 * MoreScreenHost. handleClick maps those ids to the actual actions. The header is filled at setup
 * from the signed-in account, and showLogin, showLoggedOut and setAvatar can change it later. host
 * is set in onCreate, before any view exists, so every click sees it.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.dashboardnew.drive.DriveBackupActivity;

import app.ads.AdsHelper;
import app.analytics.AnalyticsKt;
import app.callrecorder.FileUtils;
import app.listeners.MoreScreenHost;
import ads.AdManager;
import app.monetize.RatingPrompt;
import flags.AppFlags;

public class MoreFragment extends BaseSectionFragment implements View.OnClickListener {
    public ImageView cloudLoginIcon;
    public TextView loginStatus;
    public TextView loginEmail;
    public LinearLayout rootLayout;

    /**
     * Hosting activity cast to MoreScreenHost in onCreate; receives every row click and several of
     * the actions in handleClick.
     */
    public MoreScreenHost host;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void bindViews(View view) {
        rootLayout = view.findViewById(R.id.ll_root_more);
        cloudLoginIcon = view.findViewById(R.id.iv_cloud_login);
        loginStatus = view.findViewById(R.id.tv_login_status);
        loginEmail = view.findViewById(R.id.tv_login_email);

        // When the block feature is hidden, both the row and its divider are set to GONE so the
        // list has no gap; the row still gets a listener in setupListeners but cannot be tapped
        // while gone.
        if (FileUtils.isBlockFeatureHidden()) {
            view.findViewById(R.id.ll_call_blocker).setVisibility(View.GONE);
            view.findViewById(R.id.v_line_call_blocker).setVisibility(View.GONE);
        }
    }

    @Override
    public void setupListeners() {
        // Only direct LinearLayout children of rootLayout become clickable, and the child's id is
        // what onClick forwards, so a row nested deeper or of another view type never reaches
        // handleClick.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                child.setClickable(true);
                child.setOnClickListener(this);
            }
        }

        // Assumes the hosting activity is a DriveBackupActivity; any other host throws
        // ClassCastException here. A null activity, after detaching, is handled by the check
        // below.
        DriveBackupActivity activity = (DriveBackupActivity) getActivity();

        // The header is filled only for a signed-in account, and the photo only when one exists;
        // otherwise the icon keeps whatever the layout set.
        if (activity != null && activity.isSignedIn()) {
            showLogin(activity.getEmail(), activity.getDisplayName());
            Bitmap bitmap = activity.getPhoto();
            if (bitmap != null)
                cloudLoginIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Writes straight to the header icon, so it only works after bindViews has run.
     */
    public void setAvatar(Bitmap bitmap) {
        cloudLoginIcon.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_app, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement MoreScreenHost or this cast throws ClassCastException;
        // onClick depends on host being set here.
        host = (MoreScreenHost) getActivity();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because setupListeners iterates rootLayout and writes to the
        // header views.
        bindViews(view);
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        host.onMenuItemClick(id);
    }

    /**
     * Dispatches a row id to its action; an id with no case hits the default and does nothing.
     */
    public void handleClick(int id) {
        switch (id) {

            case R.id.ll_change_language:
                host.changeLanguage();
                break;

            case R.id.ll_get_pro:
                openPremium();
                break;

            case R.id.ll_rate:
                new RatingPrompt().show(true, getActivity());
                break;

            case R.id.ll_share:
                new AdsHelper().shareApp(getContext());
                // Opens the share flow, then asks the ad manager for a full-screen ad on the same
                // activity.
                AdManager.getInstance().showFullAds(getActivity(), false);
                break;

            case R.id.ll_more_app:
                new AdsHelper().openMoreApps(getContext());
                break;

            case R.id.ll_feedback:
                new AdsHelper().openFeedback(getContext());
                break;

            case R.id.ll_setting:
                host.openSettings();
                break;

            case R.id.ll_mobile_locator:
                host.openMobileLocator();
                break;

            case R.id.ll_privacy_policy:
                // Clears the privacy flag before opening the policy page through an ACTION_VIEW
                // intent.
                AppFlags.privacyShown = false;
                Intent intentPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/privacy-policy.php"));
                startActivity(intentPolicy);
                break;

            case R.id.rl_login:
                host.openLogin();
                break;

            case R.id.ll_about:
                showExitAd();
                break;

            case R.id.ll_call_blocker:
                // Logs one click event under three names, then opens the block list screen.
                AnalyticsKt.logEventFull(
                        getContext(),
                        "Click_On_CallBlocker_Button",
                        "FROMMOREPAGECallBlockerClick",
                        "AN_Call_Blocker_Button_Click_On_MorePage"
                );
                Intent blockerIntent = new Intent(getActivity(), BlockListView.class);
                startActivity(blockerIntent);
                break;

            default:
                break;
        }

    }

    public void showLogin(String email, String name) {
        // A null or empty name puts the logout string in the status line instead; the email always
        // shows, e.g. name "" gives the logout text above the email.
        loginStatus.setText(TextUtils.isEmpty(name) ? getString(R.string.logout) : name);
        loginEmail.setText(email);
        loginEmail.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showLogin and also resets the icon to the default drawable, since setupListeners or
     * setAvatar may have replaced it with a photo.
     */
    public void showLoggedOut() {
        loginStatus.setText(getString(R.string.login));
        loginEmail.setText("");
        loginEmail.setVisibility(View.GONE);
        cloudLoginIcon.setImageResource(R.drawable.ic_user_default);
    }
}
