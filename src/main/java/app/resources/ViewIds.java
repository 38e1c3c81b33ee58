package app.resources;

import androidx.annotation.IdRes;

import com.app.autocallrecorder.R;

/**
 * Holds a view resource id.
 */
public final class ViewIds {
    /**
     * Read from the generated R class, so it follows resource id changes.
     */
    @IdRes
    public static final int viewId = R.id.calldorado_about_us_btn;
}
