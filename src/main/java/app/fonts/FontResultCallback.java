/*
 * Turns one loader result into exactly one post on the stored handler: onTypefaceRetrieved on
 * success, onTypefaceRequestFailed otherwise.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Delivers a TypefaceLoader result to the caller's FontCallback on the caller's handler.
 */
public class FontResultCallback {
    public final FontApi.FontCallback callback;
    public final Handler handler;

    public FontResultCallback(FontApi.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * The typeface or failure code is copied into a final local before posting, so the runnable
     * delivers that value later on the handler's thread.
     */
    public void onResult(TypefaceLoader.FontResult result) {
        if (result.isSuccess()) {
            final Typeface typeface = result.typeface;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTypefaceRetrieved(typeface);
                }
            });
        } else {
            final int reason = result.resultCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTypefaceRequestFailed(reason);
                }
            });
        }
    }
}
