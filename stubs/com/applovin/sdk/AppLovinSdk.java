// Stand-in for the AppLovin SDK entry point: the SDK cannot be had here, so it never reports itself initialized.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * A fixed false, whereas AppLovin's SDK reports true once its initialization completes.
     */
    public boolean isInitialized() {
        return false;
    }
}
