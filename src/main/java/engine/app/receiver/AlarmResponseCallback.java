/*
 * Last step of the Firebase alarm chain: it hands the fetched text to the receiver and context
 * held by AlarmRequestCallback.
 */
package engine.app.receiver;

import api.ApiClient;

class AlarmResponseCallback implements ApiClient.ResultCallback {
    private final AlarmRequestCallback requestCallback;

    AlarmResponseCallback(AlarmRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResult(String response) {
        // A null fetch result ends the chain without any notification.
        if (response != null) {
            requestCallback.receiver.handleResponse(requestCallback.context, response);
        }
    }
}
