package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google sign-in (play-services-auth signs in only through Google Play services,
 * which this host lacks): a local account. The sign-in intent opens SignInActivity, which signs
 * in the email and name entered there with the requested scopes and returns them as its result;
 * the account stays signed in, in the app's preferences, until GoogleSignInClient.signOut().
 */
public class GoogleSignIn {

    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "name";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    /** The signed-in account, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(EXTRA_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(EXTRA_NAME, null),
                toScopes(prefs.getStringSet(EXTRA_SCOPES, new HashSet<String>())));
    }

    /** The account that SignInActivity's result carries. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            // Fails with IllegalStateException in this stub, while the library fails with
            // ApiException, so getResult(ApiException.class) throws RuntimeExecutionException here
            // instead of ApiException.
            return Tasks.forException(new IllegalStateException("Sign-in was not completed"));
        }
        List<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_NAME),
                toScopes(scopes == null ? new ArrayList<String>() : scopes)));
    }

    static void signIn(Context context, String email, String name, List<String> scopes) {
        prefs(context).edit().putString(EXTRA_EMAIL, email).putString(EXTRA_NAME, name)
                .putStringSet(EXTRA_SCOPES, new HashSet<>(scopes)).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("standin_google_signin", Context.MODE_PRIVATE);
    }

    private static Set<Scope> toScopes(Iterable<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }
}
