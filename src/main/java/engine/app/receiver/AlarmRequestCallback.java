/*
 * Handles the result of the request that FirebaseAlarmReceiver sends. On success it passes the
 * response's text to ApiClient.fetch, and AlarmResponseCallback routes the fetched text back to
 * the receiver.
 */
package engine.app.receiver;

import android.content.Context;

import api.ApiClient;

import request.RequestListener;

class AlarmRequestCallback implements RequestListener {
    /**
     * Both fields are package-private so that AlarmResponseCallback can read them when it forwards
     * the fetched text.
     */
    final Context context;
    final FirebaseAlarmReceiver receiver;

    AlarmRequestCallback(FirebaseAlarmReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onError(String response, int requestCode) {
        System.out.println("response on notification ERROR " + response);
    }

    @Override
    public void onSuccess(Object response, int requestCode, boolean isFromCache) {
        new ApiClient().fetch(response.toString(), new AlarmResponseCallback(this));
    }
}
