package app.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

import v8.l_2;

public final class ImageViewKt {

    public static final void applyColorFilter(@NotNull ImageView applyColorFilter, int color) {
        l_2.g(applyColorFilter, "$this$applyColorFilter");
        // SRC_IN keeps the image's alpha and replaces its colors with the given color.
        applyColorFilter.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
