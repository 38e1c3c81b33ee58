package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

import standin.drive.DriveTransport;

/**
 * Stand-in for google-api-client-android's AndroidHttp (Google's servers can't be reached here):
 * the transport serves the Drive REST v3 requests from the local Drive store
 * (standin.drive.DriveTransport), which GoogleAccountCredential opens for it.
 */
public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new DriveTransport();
    }
}
