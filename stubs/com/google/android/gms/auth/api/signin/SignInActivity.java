package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for Google's sign-in screen (see GoogleSignIn): the user enters an email and a name;
 * "Sign in" signs that local account in with the requested scopes and returns it as the result.
 * Back cancels.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText email = new EditText(this);
        email.setHint("Email");
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty email signs in with no password, unlike Google's sign-in, which
                // verifies the account.
                if (TextUtils.isEmpty(email.getText())) {
                    email.setError("Email");
                    return;
                }
                ArrayList<String> scopes = getIntent().getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES);
                if (scopes == null) {
                    scopes = new ArrayList<>();
                }
                GoogleSignIn.signIn(SignInActivity.this, email.getText().toString(), name.getText().toString(), scopes);
                setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email.getText().toString())
                        .putExtra(GoogleSignIn.EXTRA_NAME, name.getText().toString())
                        .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
