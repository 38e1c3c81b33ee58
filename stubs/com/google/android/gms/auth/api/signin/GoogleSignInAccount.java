package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Stand-in for Google sign-in (see GoogleSignIn): the local account that signed in. */
public class GoogleSignInAccount {

    final String email;
    final String displayName;
    final Set<Scope> scopes;

    GoogleSignInAccount(String email, String displayName, Set<Scope> scopes) {
        this.email = email;
        this.displayName = displayName;
        this.scopes = scopes;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The local account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return scopes;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
