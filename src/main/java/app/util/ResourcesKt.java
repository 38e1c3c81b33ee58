/*
 * Loads a drawable by resource id, tints it with one colour through DrawableKt, then sets its
 * alpha.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ResourcesKt {
    /**
     * Get a colored drawable from specific [resId] with alpha.
     */
	@NotNull
	public static final Drawable getColoredDrawableWithColor(@NotNull Resources
                                                                         resources, int resId, int color, int alpha) {
		Intrinsics.checkNotNullParameter(resources, "$this$getColoredDrawableWithColor");
		Drawable drawable = resources.getDrawable(resId);
		DrawableKt.applyColorFilter(drawable.mutate(), color);
		// Alpha runs from 0 (fully transparent) to 255 (opaque); mutate() on an already mutated
		// drawable has no further effect.
		drawable.mutate().setAlpha(alpha);
		Intrinsics.checkNotNullExpressionValue(drawable, "drawable");
		return drawable;
	}

    public static Drawable getColoredDrawableWithDefaultAlpha(Resources resources, int resId, int color, int alpha, int mask, Object unused) {
        // The 4 bit of mask replaces alpha with 255: mask 4 gives an opaque drawable, while mask 0
        // keeps the given alpha; unused is ignored.
        return getColoredDrawableWithColor(resources, resId, color, (mask & 4) != 0 ? 255 : alpha);
    }
}
