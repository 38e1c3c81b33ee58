/*
 * Base activity holding the shared helpers its subclasses use: a number-edit dialog, toasts, a
 * progress dialog, keyboard hiding, permission checks, fragment swaps and ad access through the
 * AdManager singleton fetched in onCreate. The number dialog stores its EditText in numberInput
 * and opens the contact picker with request code 100. onActivityResult then routes the picked
 * contact into fillNumberFromContact, which writes into that same field. A static
 * passwordCheckPending flag, shared by every subclass, is set by onStop and cleared by onResume,
 * onUserInteraction and onBackPressed. onRestart reads it to decide whether to open the password
 * screen.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.PasswordPageActivity;

import app.ads.AdsHelper;

import ads.AdManager;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import app.model.CallRecord;

import callbacks.RecordingCallback;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set only while the number dialog is open; the contact-pick result writes into it, and both
     * dialog buttons null it.
     */
    public EditText numberInput;
    public Dialog progressDialog;
    public AdManager adsManager;
    /**
     * Epoch milliseconds of the last full-screen ad shown by showExitAdIfDue; starting at 0 lets
     * the first call through.
     */
    public long lastAdTime = 0;
    /**
     * Read from the launching intent's PARAM_FROM_CALL_DORADO extra in onCreate; when true,
     * showExitAdIfDue shows no ad.
     */
    public boolean fromCallDorado = false;

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables can be loaded from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a picked contact's number into numberInput. Returns silently if the number dialog was
     * already closed, which clears the field. A missing URI, failed query, missing row or column or
     * empty number shows number_not_valid and leaves the field unchanged.
     */
    public final void fillNumberFromContact(View view,Intent intent) {
        if (numberInput == null) {
            return;
        }

        Uri contactData = intent.getData();
        if (contactData == null) {
            showErrorToast(view,R.string.number_not_valid);
            return;
        }
        // Both columns are requested, but only the number column (DATA) is read below.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contactData, projection, null, null, null);
        } catch (Exception e) {
                e.printStackTrace();
                showErrorToast(view,R.string.number_not_valid);
            return;
        }

        if(cursor == null){
            showErrorToast(view,R.string.number_not_valid);
            return;
        }

        // With zero rows, moveToFirst fails but the column index still resolves, so the getCount
        // check is what rejects an empty result.
        cursor.moveToFirst();

        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
        if (column == -1 || cursor.getCount() == 0) {
            cursor.close();
            showErrorToast(view,R.string.number_not_valid);
            return;
        }
        String number = cursor.getString(column);
        cursor.close();

        if (TextUtils.isEmpty(number)) {
            showErrorToast(view,R.string.number_not_valid);
            return;
        }


        numberInput.setText(number);
        // Puts the caret after the last character of the inserted number.
        numberInput.setSelection(numberInput.length());
    }

    /**
     * Returns true for an empty array; otherwise returns false at the first permission that is not
     * granted.
     */
    public Boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void showMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void showUpdateNumberDialog(final CallRecord callRecord,final RecordingCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_update_number, null);

        // Kept in the field instead of a local so that onActivityResult can reach this dialog's
        // input when the picked contact comes back.
        numberInput = dialogView.findViewById(R.id.etNumber);
        ImageView iv_pick_number = dialogView.findViewById(R.id.iv_pick_number);
        LinearLayout ll_ok    = dialogView.findViewById(R.id.ll_ok);
        LinearLayout ll_cancel    = dialogView.findViewById(R.id.ll_cancel);

        numberInput.setText(callRecord.number);
        numberInput.setSelection(numberInput.length());
        iv_pick_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 100 must match the case in onActivityResult, or the picked number
                // is never filled in.
                startActivityForResult(intent, 100);
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle(R.string.enter_number);
        final AlertDialog dialog = builder.create();



        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberInput = null;
                dialog.dismiss();
            }
        });
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before comparing, so with a stored "555" an entry of " 555 " counts as
                // unchanged and causes no rename.
                String newNumber = numberInput.getText().toString().trim();
                if (!newNumber.isEmpty() && newNumber.length() > 0) {
                    if(!callRecord.number.equals(newNumber))
                    FileUtils.renameRecording(callRecord, newNumber, callback);
                    // Hidden before numberInput is cleared, because hideKeyBoard needs the view's
                    // window token.
                    hideKeyBoard(numberInput);
                    numberInput = null;
                    dialog.dismiss();
                } else {
                    Toast.makeText(BaseActivity.this, "Please enter valid file name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    public void showToastResource(int messageResource) {
        Resources res = getResources();
        // Returns without a toast when no Resources are available.
        if (res == null) {
            return;
        }
        Toast.makeText(getApplicationContext(), res.getString(messageResource), Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        try {
            // Any dialog already shown is dismissed first, so the field tracks only one progress
            // dialog at a time.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progressDialog = new Dialog(this, R.style.TransDialog);
            progressDialog.setContentView(R.layout.view_progress_dialog);
            // Cannot be closed by the user; it stays until dismissProgress or the next
            // showProgress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showToastIfValid(View view,String message) {
        // A null view or an empty message shows nothing.
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyBoard(View view) {
        if (view == null) {
            return;
        }
        // The keyboard is hidden through the view's window token, so any view attached to the
        // focused window works.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // contact picked from the number dialog
            case 100:
                if (resultCode == RESULT_OK) {
                    // numberInput is passed as the view, so error toasts use the dialog's context;
                    // a cancelled pick or null data leaves the field untouched.
                    if(data != null)
                    fillNumberFromContact(numberInput,data);
                }
                break;
        }
    }

    public boolean shouldShowAds() {
        return !AdUtils.isPremium(this);
    }

    public boolean isFromCallDorado() {
        return fromCallDorado;
    }

    public void replaceFragment(final Fragment fragment, final boolean addToBackStack, final int id) {
        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction trans = mgr.beginTransaction();
        if (addToBackStack) {
            // The back-stack entry name comes from toString ("class " plus the name), while the
            // tag below uses getName, so the two strings differ.
            trans.addToBackStack(fragment.getClass().toString());
        }

        trans.replace(id, fragment, fragment.getClass().getName());
        trans.commit();
    }

    public void showErrorToast(View view,int messageResource) {
        // The string is resolved through the view's context, and showToastIfValid then drops empty
        // messages.
        showToastIfValid(view,view.getContext().getResources().getString(messageResource));
    }

    public void requestPermissionsCompat(String[] permissions, int reqCode) {
        ActivityCompat.requestPermissions(this, permissions, reqCode);
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
            // Going back from activity B to A runs A.onRestart before B.onStop, so clearing the
            // flag here cancels the value A's own onStop left. Returning within the app then does
            // not open the password screen.
            passwordCheckPending = false;
        super.onBackPressed();
    }

    public void showInterstitial() {
        adsManager.showFullAds(this, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = AdManager.getInstance();
        try {
            // Reading extras is wrapped in a try/catch, so an exception while reading them leaves
            // fromCallDorado false and onCreate continues.
            fromCallDorado = getIntent().getBooleanExtra("PARAM_FROM_CALL_DORADO", false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showExitAd() {
        adsManager.showExitAd(this);
    }

    public AdManager getAdsManager() {
        return adsManager;
    }

    public View getBannerView() {
        return adsManager.getBannerView(this);
    }

    public View getNativeView() {
        return adsManager.getNativeAdView(this);
    }

    /**
     * Static, so one flag is shared across all activity instances. It becomes true when an
     * activity stops and stays true only if no resume, user interaction or back press follows
     * before a restart.
     */
    public static boolean passwordCheckPending = false;

    @Override
    public void onRestart() {
        super.onRestart();
        // Example: the user presses Home, so onStop sets the flag. Reopening the app runs
        // onRestart with the flag still true, and the password page opens if PREF_SHOW_PASSWORD is
        // set. onRestart runs before onResume, which is why the flag is still true here.
        if (passwordCheckPending) {
            if (Prefs.getBoolean2(this,"PREF_SHOW_PASSWORD", false)) {
                startActivity(new Intent(this, PasswordPageActivity.class));
            }
        }
        // Cleared whatever the outcome, so one restart triggers the check at most once.
        passwordCheckPending = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        passwordCheckPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        passwordCheckPending = true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        passwordCheckPending = false;
    }

    public void showExitAdIfDue() {
        System.out.println("Calling full ads st1");
        // Throttled to one ad per second: with lastAdTime at 10000, a call at 10500 is skipped and
        // one at 11001 shows an ad.
        if(!fromCallDorado && System.currentTimeMillis() - lastAdTime > 1000) {
            lastAdTime = System.currentTimeMillis();
            adsManager.showFullAds(this,false);
            System.out.println("handle exit  calling from app ");
        }
    }

    public void loadBanner(final ViewGroup parent) {
        // The container is shown and filled only when the helper allows ads and the user is not
        // premium; otherwise it is hidden with GONE.
        if (AdsHelper.canShowAds(this) && !AdUtils.isPremium(this)) {
            parent.setVisibility(View.VISIBLE);
            parent.addView(AdManager.getInstance().getBannerView(this));
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    public void hideKeyboardFromFocus() {
        // Falls back from the focused view to the content view and then to the decor root, since
        // any view in the window supplies the window token.
        View view = getCurrentFocus();
        if (view == null) {
            view = findViewById(android.R.id.content);
        }
        if (view == null) {
            view = getWindow().getDecorView().getRootView();
        }
        hideKeyBoard(view);
    }
}
