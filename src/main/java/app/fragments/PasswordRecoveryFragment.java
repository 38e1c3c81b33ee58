/*
 * Asks the stored security question and checks the typed answer before the user may change the
 * password. onViewCreated sets the toolbar as the action bar with an up arrow, shows the question
 * saved in Prefs, and wires the keyboard's submit action and the back key. verifyAnswer runs from
 * the toolbar's done item or from the keyboard action. On a match it hides the keyboard, starts
 * ChangePasswordActivity and finishes the host activity. goBack pops the fragment back stack and
 * hides the keyboard; the up arrow and the back key both use it.
 */
package app.fragments;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;

import app.callrecorder.Prefs;

public class PasswordRecoveryFragment extends Fragment {

    public EditText answerInput;
    public TextView questionText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cml_change_password, menu);
        MenuItem doneMenu = menu.findItem(R.id.menu_next);
        // Reuses the change-password menu and renames its next item to the done string.
        doneMenu.setTitle(getResources().getString(R.string.done));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                goBack();
                return true;
            }

            // After verifyAnswer the switch breaks, and the result of the super call is returned
            // instead of true.
            case R.id.menu_next: {
                verifyAnswer();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity; once setSupportActionBar has run, the up arrow
        // can be enabled on the new action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        answerInput = view.findViewById(R.id.etv_pin_ans);
        questionText = view.findViewById(R.id.tv_msg_ans);
        // Shows the question saved under PREF_SECURITY_QUESTION, or an empty line if none is
        // stored.
        questionText.setText("" + Prefs.getStringOr(getContext(), "PREF_SECURITY_QUESTION", ""));
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the action id defined in resources, on IME_NULL (a hardware enter
                // key) or on IME_ACTION_DONE; any other action returns false and keeps default
                // handling.
                if (actionId == getResources().getInteger(R.integer.track) ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyAnswer();
                    return true;
                }
                return false;
            }
        });

        answerInput.setFocusableInTouchMode(true);
        // A back key press while the field has focus is consumed and, on its release only, sent to
        // goBack instead of the default back handling.
        answerInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) goBack();
                    return true;
                }
                return false;
            }

        });

    }


    public final void goBack() {
        // popBackStack runs asynchronously, so answerInput still has a window token when the
        // keyboard is hidden right after.
        getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
    }

    public final void verifyAnswer() {
        String enteredAns = answerInput.getText().toString();
        // Checks run in order: empty, then shorter than 4 characters, then a case-sensitive match
        // with PREF_SECURITY_ANSWER; e.g. "abc" fails on length without being compared, and an
        // empty stored answer can never match because empty input is rejected first.
        if (TextUtils.isEmpty(enteredAns)) {
            answerInput.setError(getResources().getString(R.string.enter_password_answer));
            return;
        } else if (enteredAns.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_minimum_characters));
            return;
        } else if (!enteredAns.equals(Prefs.getStringOr(getContext(), "PREF_SECURITY_ANSWER", ""))) {

            answerInput.setError(getResources().getString(R.string.wrong_answer));
            Toast.makeText(getContext(), "You enter wrong password!", Toast.LENGTH_SHORT).show();
        } else {
            // On success the keyboard is hidden, the change-password screen is started, and the
            // host activity finishes so back does not return to this question.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }
}
