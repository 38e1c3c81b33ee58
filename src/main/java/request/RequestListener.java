/*
 * Callback pair for a RequestTask: the error text or the reply, each with the caller's request
 * code.
 */
package request;

/**
 * Receives the outcome of a {@link RequestTask} on the main thread.
 */
public interface RequestListener {
    void onError(String response, int requestCode);

    void onSuccess(Object response, int requestCode, boolean isFromCache);
}
