package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import standin.drive.DriveStore;
import standin.drive.DriveTransport;

import java.io.IOException;
import java.util.Collection;

/**
 * Stand-in for google-api-client-android's GoogleAccountCredential (its tokens come from Google
 * Play services, which this host lacks): no token is fetched; each request of the selected account
 * is served from the app's local Drive store (standin.drive.DriveStore) by the stand-in transport.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {

    final Context context;
    Account selectedAccount;

    GoogleAccountCredential(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    /**
     * Adds no Authorization header in this stub, unlike the library, which fetches an OAuth token
     * for the usingOAuth2 scopes; here those scopes go unused.
     */
    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (selectedAccount == null) {
            throw new IOException("No account selected");
        }
        if (request.getTransport() instanceof DriveTransport) {
            ((DriveTransport) request.getTransport()).setStore(new DriveStore(context));
        }
    }
}
