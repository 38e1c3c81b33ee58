/*
 * Callback told which ad type failed and why, as text.
 */
package x7;

import p7.AdType;

public interface AdListener {
    void onError(AdType type, String error);
}
