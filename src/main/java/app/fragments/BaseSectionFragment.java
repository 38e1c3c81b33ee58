/*
 * Base fragment whose helpers forward toasts, progress, keyboard, banner and ad calls to the
 * hosting activity cast to BaseActivity, so each of these needs the fragment to be attached to a
 * BaseActivity. The premium screen is opened through the AdManager singleton instead.
 */
package app.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ads.AdManager;
import app.base.BaseActivity;

public abstract class BaseSectionFragment extends Fragment {

    public void showMessage(String message) {
        try {
            // A null message is skipped; any exception, such as a null activity or a host that is
            // not a BaseActivity, is swallowed so no toast appears.
            if (null != message) {
                ((BaseActivity) getActivity()).showShortToast(message);
            }
        } catch (Exception ee) {
        }
    }

    public void showMessage(int message) {
        FragmentActivity activity = getActivity();
        // Guards against a detached fragment, where getActivity returns null.
        if (activity != null) {
            ((BaseActivity) activity).showToastResource(message);
        }
    }

    public void bindViews(View view) {

    }

    public void setupListeners() {

    }

    public void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    public void dismissProgress() {
        ((BaseActivity) getActivity()).dismissProgress();
    }

    public boolean isConnected() {
        // The result comes from the host's shouldShowAds, not from a network check.
        return ((BaseActivity) getActivity()).shouldShowAds();
    }

    public void showExitAdIfDue() {
        ((BaseActivity) getActivity()).showExitAdIfDue();
    }
    public void showExitAd() {
        ((BaseActivity) getActivity()).showExitAd();
    }

    public void showInterstitial() {
        ((BaseActivity) getActivity()).showInterstitial();
    }

    public void hideKeyboardFromFocus() {
        ((BaseActivity) getActivity()).hideKeyboardFromFocus();
    }

    public void loadBanner(ViewGroup container) {
        ((BaseActivity) getActivity()).loadBanner(container);
    }

    public View getBannerView() {
        return ((BaseActivity) getActivity()).getBannerView();
    }

    public View getNativeView() {
        return ((BaseActivity) getActivity()).getNativeView();
    }

    /** Opens the plans screen. */
    public void openPremium() {
        AdManager.getInstance().openProScreen(getActivity());
    }

    public void hideKeyboard(View view) {
        ((BaseActivity) getActivity()).hideKeyBoard(view);
    }
}
