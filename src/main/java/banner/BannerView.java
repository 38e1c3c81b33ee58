/*
 * A FrameLayout that only calls its parent's constructor, adding no child views and no layout of
 * its own.
 */
package banner;

import android.content.Context;
import android.widget.FrameLayout;

import listeners.AdStateListener;

/**
 * The slot that a banner goes in. No ad ever fills it, so it stays an empty placeholder; the
 * slot's state reaches the listener through the AdManager that loads the banner.
 */
public class BannerView extends FrameLayout {
    public BannerView(Context context, AdStateListener listener) {
        super(context);
    }
}
