package app.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewKt {

    public static final void applyColorFilter(@NotNull ImageView applyColorFilter, int color) {
        Intrinsics.checkNotNullParameter(applyColorFilter, "$this$applyColorFilter");
        // SRC_IN keeps the image's alpha and replaces its colors with the given color.
        applyColorFilter.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
