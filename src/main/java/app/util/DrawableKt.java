/*
 * Tints a drawable in SRC_IN mode; calling mutate() first keeps the colour filter off other
 * drawables loaded from the same resource.
 */
package app.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableKt {

	public static final void applyColorFilter(@NotNull Drawable drawable, int color) {
		Intrinsics.checkNotNullParameter(drawable, "$this$applyColorFilter");
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

}
