/*
 * Last step of the topic alarm chain: it hands the fetched text to the receiver and context held
 * by TopicRequestCallback.
 */
package engine.app.receiver;

import api.ApiClient;

class TopicResponseCallback implements ApiClient.ResultCallback {
    private final TopicRequestCallback requestCallback;

    TopicResponseCallback(TopicRequestCallback requestCallback) {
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
