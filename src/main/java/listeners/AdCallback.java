/*
 * Implemented by whoever asked for the ad; which call comes depends on the load's result.
 */
package listeners;

/**
 * The answer to a full-screen ad request: loaded or failed.
 */
public interface AdCallback {
    void onAdLoaded();

    void onAdFailed();
}
