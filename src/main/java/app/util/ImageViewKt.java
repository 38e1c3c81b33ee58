/*
 * Tints an ImageView's content with one colour in SRC_IN mode, so only the image's own pixels take
 * the colour, each keeping its alpha.
 */
package app.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewKt {

    public static final void applyColorFilter(@NotNull ImageView imageView, int color) {
        Intrinsics.checkNotNullParameter(imageView, "$this$applyColorFilter");
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
