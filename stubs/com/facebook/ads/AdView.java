// Stand-in for Facebook Audience Network's banner AdView: no ad loads into it; destroy() only drops its views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Only removes child views in this stub; the library's destroy also releases the ad.
     */
    public void destroy() {
        removeAllViews();
    }
}
