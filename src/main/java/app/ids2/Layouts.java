/*
 * Gathers the two layouts as @LayoutRes constants taken from the generated R class for use by
 * other code.
 */
package app.ids2;

import androidx.annotation.LayoutRes;

import com.app.autocallrecorder.R;

/**
 * Layouts of the promo screen and the option dialog, read from the generated R class.
 */
public final class Layouts {
    @LayoutRes
    public static final int activityMoreFeature = R.layout.activity_more_feature;
    @LayoutRes
    public static final int dialogOption = R.layout.dialog_option;
}
