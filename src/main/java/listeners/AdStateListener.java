/*
 * Has one call for a loaded full-screen ad and one for its closing.
 */
package listeners;

/**
 * Told when an ad slot's state changes: its ad loaded, or it closed (no fill counts as closed).
 */
public interface AdStateListener {
    void onFullAdLoaded();

    void onFullAdClosed();
}
