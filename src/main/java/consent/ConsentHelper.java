/*
 * The constructor only posts the callback. Posting rather than calling it directly delays
 * onConsentReady until the current main-thread work, such as the caller's onCreate, has returned.
 */
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Gathers the ad consent before ads load. No ad network here asks for a consent form, so consent
 * is ready at once: the callback runs on the main thread, after the caller's own setup.
 */
public class ConsentHelper {
    public ConsentHelper(Activity activity, final ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onConsentReady);
    }
}
