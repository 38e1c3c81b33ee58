/*
 * Lets the user enter a phone number and pass it to the Calldorado SDK for a lookup, showing an ad
 * banner below the form. The keyboard search or track action and the track button both go through
 * onSearchAction to searchNumber, which checks the network, rejects blank input, clears any error
 * and then calls Calldorado.l. A number returned by another activity under request code 100 is
 * written into the input field. The options menu adds a settings item that shows an exit ad when
 * due before calling Calldorado.c.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.ads.AdsHelper;
import com.app.autocallrecorder.R;
import com.calldorado.Calldorado;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;

public class LocatorFragment extends BaseSectionFragment {

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static LocatorFragment newInstance(int sectionNumber) {
        LocatorFragment fragment = new LocatorFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public EditText numberInput;
    public Button trackButton;
    public ImageButton callLogButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 100 is handled; a result without a number
        // extra leaves the input unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("number")) {
                String number = data.getStringExtra("number");

                numberInput.setText(number);
                // Moves the cursor to the end of the inserted number, e.g. after length 10 for a
                // ten-digit number.
                numberInput.setSelection(number.length());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onCreateOptionsMenu and onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_locator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here by returning true; any other item goes to the default
        // handling.
        if (id == R.id.action_setting) {
            showExitAdIfDue();
            Calldorado.c(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        numberInput = view.findViewById(R.id.et_number);

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the action id defined in the track integer resource or the standard
                // search action starts a search; returning true consumes the event, while false
                // leaves other actions to default handling.
                if ((actionId == getResources().getInteger(R.integer.track)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    onSearchAction(LocatorFragment.this);
                    return true;
                }
                return false;
            }
        });

        trackButton = view.findViewById(R.id.btn_track);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the analytics event before the search, so the click is recorded even when
                // the search then stops on a validation or network check.
                AnalyticsKt.logEventFull(view.getContext(), "Track_Mobile_Locator", "MobileNumberTrack", "AN_CLick_on_Mobile_number_Track_Button");
                onSearchAction(LocatorFragment.this);
            }
        });

        callLogButton = view.findViewById(R.id.img_btn_call_log);
        callLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallLogAction(LocatorFragment.this);
            }
        });

        // The banner from AdManager is added to this container on each view creation.
        LinearLayout adsHandlerLayout = view.findViewById(R.id.ll_ads_handler);

        AdManager adManager = AdManager.getInstance();
        View banner = adManager.getBannerView(getActivity());
        adsHandlerLayout.addView(banner);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_location, container, false);
        return rootView;
    }

    /**
     * The only rule checked is a length of at least one character; on failure the error is shown
     * on the input field.
     */
    public final boolean isValidNumber(String number) {
        if (number.length() < 1) {
            numberInput.setError(getString(R.string.error_valid_number_10));
            return false;
        }

        return true;
    }

    public final void openCallLog() {
        // No action is taken here.
    }

    /**
     * Checks run in order: network, then blank input after trimming, then isValidNumber; each
     * failure returns early without calling the SDK.
     */
    public final void searchNumber() {
        // Check the network connection.
        if (AdsHelper.isNetworkConnected(getActivity())) {
            String number = numberInput.getText().toString().trim();

            // Check for empty phone number.
            if (TextUtils.isEmpty(number)) {
                // Trimming first means input of only spaces is treated as blank here.
                numberInput.setError(getString(R.string.error_valid_number_blank));
                numberInput.requestFocus();
                return;
            }

            // Check for valid phone number.
            if (!isValidNumber(number)) {
                // isValidNumber has already set the error message, so only focus is moved here.
                numberInput.requestFocus();
                return;
            }

            // Remove the previous error if already exist.
            numberInput.setError(null);

            // Track the number through CDO SDK.
            Calldorado.l(getActivity(), new CDOPhoneNumber(number), new CDOSearchProcessListener() {
                @Override
                public void y() {
                }

                @Override
                public void A(String contactData) {
                }

                @Override
                public void t(String cardType) {
                }

                @Override
                public void d(boolean success) {
                }
            });
        }
        // There is no internet connection.
        else {
            // Goes through showMessage(String), which swallows any exception while showing the
            // toast.
            showMessage(getActivity().getResources().getString(R.string.internet_connection_required));
        }
    }


    /* **************************************************
     *
     *                     STATIC
     *
     ****************************************************/

    /* ****************** Action Methods ****************/

    /**
     * When the search action is taken by the user.
     */
    public static void onSearchAction(LocatorFragment caller) {
        // Static entry point used by the listeners set up in onViewCreated; it forwards to the
        // instance method.
        caller.searchNumber();
    }

    /**
     * When the callLog action is taken by the user.
     */
    public static void onCallLogAction(LocatorFragment caller) {
        caller.openCallLog();
    }

}
