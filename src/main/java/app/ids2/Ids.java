/*
 * Gathers view ids of the promo screen and the option dialog as @IdRes constants taken from the
 * generated R class, so other code refers to them through these names.
 */
package app.ids2;

import androidx.annotation.IdRes;

import com.app.autocallrecorder.R;

/**
 * View ids of the promo screen and the option dialog, read from the generated R class.
 */
public final class Ids {
    @IdRes
    public static final int moreFeatureCard = R.id.more_feature_card;
    @IdRes
    public static final int bannerImage = R.id.banner_image;
    @IdRes
    public static final int optionOne = R.id.option_one;
    @IdRes
    public static final int optionTwo = R.id.option_two;
    @IdRes
    public static final int closeButton = R.id.close_button;
}
