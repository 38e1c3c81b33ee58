/*
 * Takes a phone number, applies a free-use quota on lookups for non-premium users, and passes the
 * number to Calldorado.l with a listener that shows a failure alert. The track button and the
 * keyboard's track or search action both call trackNumber with AdUtils.TRACK_SOURCE, which is
 * parsed as the quota. trackNumber then either runs trackMobileNumber directly or shows a dialog
 * whose buttons lead to trackMobileNumber or to billing. The use count lives in trackerCounter,
 * which is loaded from Prefs in onViewCreated and written back on each counted attempt. Every
 * billing launch goes through billingLauncher, and an OK result finishes the host activity.
 */
package app.recording.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsKt;

import ads.AdManager;

import app.fragments.BaseSectionFragment;

import com.app.autocallrecorder.R;
import com.calldorado.Calldorado;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;

import app.ads.AdUtils;

import engine.app.inapp.BillingListActivityNew;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.callrecorder.Prefs;

public class LocatorFragment extends BaseSectionFragment {
    public Button trackButton;
    public EditText numberEditText;
    public ImageButton callLogButton;

    /**
     * Assigned in onAttach only while still null, so it keeps the first attached context; the
     * dialogs, Prefs calls and billing intents all use it.
     */
    public Context context;

    /**
     * Count of counted track attempts, persisted under PREF_NUMBER_TRACKER_COUNTER and compared
     * against the quota in trackNumber.
     */
    public int trackerCounter;

    /**
     * The section number travels in the arguments Bundle under section_number because the system
     * re-creates fragments through the no-argument constructor.
     */
    public static LocatorFragment newInstance(int sectionNumber) {
        LocatorFragment fragment = new LocatorFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty source does nothing, and a non-numeric one throws NumberFormatException from
     * parseInt. Premium users and a quota of 0 skip counting and go straight to trackMobileNumber.
     * Otherwise a blank number only gets an error, and a valid one shows the tracker dialog while
     * the count is below the quota, or the limit dialog once the count reaches it. For example,
     * quota 3 with count 1 shows 2 remaining, and the count becomes 2.
     */
    public final void trackNumber(String source) {
        if (source != null && source.length() > 0) {
            int limit = Integer.parseInt(source);
            if (!AdUtils.isPremium(context) && limit != 0) {
                String number = numberEditText.getText().toString()
                        .trim();
                if (TextUtils.isEmpty(number)) {
                    numberEditText.setError(getString(R.string.error_valid_number_blank));
                    numberEditText.requestFocus();
                } else if (validateNumber(number)) {
                    if (this.trackerCounter < limit) {
                        showTrackerDialog(context, limit - this.trackerCounter);
                    } else {
                        showLimitExceededDialog(context);
                    }
                    // The count rises and is saved on every valid non-premium attempt, including
                    // attempts that only show the limit dialog.
                    trackerCounter++;
                    Prefs.putInt(context, "PREF_NUMBER_TRACKER_COUNTER", trackerCounter);
                } else {
                    numberEditText.requestFocus();
                }
            } else {
                trackMobileNumber();
            }
        }
    }

    /**
     * Fails only for a zero-length string, and sets the error on numberEditText itself instead of
     * leaving that to the caller.
     */
    public final boolean validateNumber(String number) {
        if (number.length() < 1) {
            numberEditText.setError(getString(R.string.error_valid_number_10));
            return false;
        }
        return true;
    }

    public final void openCallLog() {
    }

    /**
     * Called at the end of onViewCreated so the number field has focus and raises the soft
     * keyboard when the screen appears.
     */
    public final void focusNumberInput(View root) {
        numberEditText.requestFocus();
        numberEditText.setFocusable(true);
        numberEditText.setFocusableInTouchMode(true);

        numberEditText.setShowSoftInputOnFocus(true);
    }

    /**
     * The transparent window background lets the custom layout's own shape show, and the no-title
     * feature has to be requested before setContentView. Because the dialog is not cancelable, it
     * closes only through the cross icon or the get-unlimited button.
     */
    public final void showLimitExceededDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.BaseTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_limit_exceed_prompt);
        Button getUnlimited = dialog.findViewById(R.id.get_unlimited);
        getUnlimited.setOnClickListener(view -> {
            openBillingFromLimitDialog(dialog, context, view);

        });
        ImageView crossIcon = dialog.findViewById(R.id.iv_cross);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, which is before it is created as registerForActivityResult requires.
     */
    public ActivityResultLauncher<Intent> billingLauncher = registerForActivityResult(
            new StartActivityForResult(), result -> {
                onBillingResult(result);
            });

    /**
     * An OK result from the billing screen finishes the whole host activity, not just this
     * fragment.
     */
    private void onBillingResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * Dismisses the dialog before launching billing so it is not left over the screen on return;
     * the tracker dialog has a matching helper.
     */
    private void openBillingFromLimitDialog(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        Intent intent
                = new Intent(context, BillingListActivityNew.class);
        intent.putExtra(BillingListActivityNew.EXTRA_FLAG, "true");
        billingLauncher.launch(intent);
    }

    /**
     * remaining is the quota minus the current count; it appears in the header and as the format
     * argument of tracker_sub_msg. The call_tracker button runs the lookup and then closes the
     * dialog.
     */
    public final void showTrackerDialog(Context context, int remaining) {
        Dialog dialog = new Dialog(context, R.style.BaseTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_tracker_prompt);
        ((TextView) dialog.findViewById(R.id.tv_Header)).setText(remaining + " Call Track ");
        ((TextView) dialog.findViewById(R.id.tvDescription)).setText(
                context.getResources().getString(R.string.tracker_sub_msg, remaining));
        (dialog.findViewById(R.id.call_tracker)).setOnClickListener(
                view -> onCallTrackerClicked(dialog, view)
        );
        (dialog.findViewById(R.id.get_unlimited)).setOnClickListener(
                view -> openBillingFromTrackerDialog(dialog, context, view));
        ((ImageView) dialog.findViewById(R.id.iv_cross)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * trackMobileNumber re-reads and re-validates the field instead of taking the number from
     * trackNumber.
     */
    private void onCallTrackerClicked(Dialog dialog, View view) {
        trackMobileNumber();
        dialog.dismiss();
    }

    private void openBillingFromTrackerDialog(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, BillingListActivityNew.class);
        intent.putExtra(BillingListActivityNew.EXTRA_FLAG, "true");
        billingLauncher.launch(intent);
    }

    /**
     * Reads the field afresh, so an edit made while a dialog was open is the number used. A valid
     * number clears any error, shows progress, and passes a CDOPhoneNumber to Calldorado.l; only
     * the A and y callbacks act.
     */
    public final void trackMobileNumber() {
        String number = numberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            numberEditText.setError(getString(R.string.error_valid_number_blank));
            numberEditText.requestFocus();
        } else if (validateNumber(number)) {
            numberEditText.setError(null);
            // Uses a one-element array because the anonymous listener can capture only effectively
            // final locals, yet y must set a flag that A reads later.
            boolean[] searchSent = {false};
            showProgress();
            Calldorado.l(getActivity(), new CDOPhoneNumber(number),
                    new CDOSearchProcessListener() {
                        @Override
                        public void A(String errorMessage) {
                            // The failure alert appears only if y() has not already fired for this
                            // search and the fragment is still attached.
                            if (!searchSent[0] && getActivity() != null) {
                                dismissProgress();
                                // getActivity was checked non-null just above, so the builder has
                                // a context; the alert's only button cancels it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity());
                                builder.setMessage(getActivity().getResources()
                                        .getString(R.string.mobile_number_tracker_failed));
                                builder.setPositiveButton("Dismiss",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                        @Override
                        public void d(boolean success) {
                        }

                        @Override
                        public void t(String cardType) {
                        }

                        @Override
                        public void y() {
                            searchSent[0] = true;
                        }
                    });
        } else {
            numberEditText.requestFocus();
        }

    }

    /**
     * With request code 100, RESULT_OK and a number extra, the field is filled and the cursor
     * moved to its end; every other result only goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data.hasExtra("number")) {
            String number = data.getStringExtra("number");
            this.numberEditText.setText(number);
            this.numberEditText.setSelection(number.length());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (this.context == null) {
            this.context = context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_locator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * action_setting passes the activity to Calldorado.c and then calls showExitAdIfDue; any other
     * item falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            Calldorado.c(getActivity());
            showExitAdIfDue();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the progress shown by trackMobileNumber, so it does not remain if the screen is left
     * during a lookup.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * The pro icon is hidden for premium users, but its click always opens billing through
     * billingLauncher. numberEditText has to be assigned before focusNumberInput at the end,
     * because that method dereferences the field.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv_proIcon = view.findViewById(R.id.ivPro);
        if (AdUtils.isPremium(context)) {
            iv_proIcon.setVisibility(View.GONE);
        } else {
            iv_proIcon.setVisibility(View.VISIBLE);

        }
        iv_proIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent
                        = new Intent(context, BillingListActivityNew.class);
                intent.putExtra(BillingListActivityNew.EXTRA_FLAG, "true");
                billingLauncher.launch(intent);
            }
        });
        // Reloaded on each view creation, so the stored count (default 0) replaces whatever the
        // field held before.
        this.trackerCounter = Prefs.getInt2(context, "PREF_NUMBER_TRACKER_COUNTER", 0);
        this.numberEditText = (EditText) view.findViewById(R.id.et_number);
        this.numberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The layout's custom track action id and the standard search action both start a
                // track, and returning true consumes the event; any other action returns false so
                // default handling runs.
                if (actionId == getResources().getInteger(R.integer.track) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trackNumber(AdUtils.TRACK_SOURCE);
                    return true;
                }
                return false;
            }
        });
        this.trackButton = (Button) view.findViewById(R.id.btn_track);
        this.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged after trackNumber on every tap, whatever the
                // outcome.
                trackNumber(AdUtils.TRACK_SOURCE);
                AnalyticsKt.logEventFull(view.getContext(), "Track_Mobile_Locator",
                        "MobileNumberTrack", "AN_CLick_on_Mobile_number_Track_Button");
            }
        });
        this.callLogButton = (ImageButton) view.findViewById(R.id.img_btn_call_log);
        this.callLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCallLog();
            }
        });
        // Focus is requested before the AdManager banner is appended to ll_ads.
        focusNumberInput(view);

        ((LinearLayout) view.findViewById(R.id.ll_ads)).addView(
                AdManager.getInstance().getBannerView(getActivity()));
    }

    /**
     * Only inflates fragment_location without attaching it; all lookups and listeners are set up
     * in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }
}
