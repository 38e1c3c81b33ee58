/*
 * Callbacks for when an ad loads, closes, or fails with its type and error text.
 */
package x7;

import p7.AdType;

public interface FullAdListener {
    void onLoaded();

    void onClosed();

    void onError(AdType type, String error);
}
