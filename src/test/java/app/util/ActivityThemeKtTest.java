/*
 * Checks that every theme constant in ThemeStyles is found from its colour, and that the colour
 * read back from that theme matches. Each field name encodes its colour in hex after the
 * "AppTheme_" prefix. It also checks that a colour saved in preferences picks the theme when the
 * activity resolves one.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.theme.ThemeStyles;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeKtTest {
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    int primaryColor(int style) {
        // Reads colorPrimary from the given style; the TypedArray is recycled in finally even if
        // the read throws.
        TypedArray a = activity.obtainStyledAttributes(style, new int[] {androidx.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void everyThemeColourMapsToItsOwnTheme() throws Exception {
        for (Field field : ThemeStyles.class.getFields()) {
            // Example: AppTheme_B0BEC5 gives "B0BEC5", parsed as 0xB0BEC5; ORing in 0xFF000000
            // makes it the opaque 0xFFB0BEC5 that the lookup expects.
            int color = 0xFF000000 | Integer.parseInt(field.getName().substring("AppTheme_".length()), 16);
            int style = ActivityThemeKt.themeIdForColor(activity, color);
            assertEquals(field.getName(), field.getInt(null), style);
            assertEquals(field.getName(), color, primaryColor(style));
        }
        // A half-alpha colour that matches no field name is still expected to resolve to
        // AppTheme_F57C00.
        assertEquals(ThemeStyles.AppTheme_F57C00, ActivityThemeKt.themeIdForColor(activity, 0x80FF5722));
    }

    @Test
    public void savedThemeColourPicksTheTheme() {
        activity.getSharedPreferences("prefs_call_recorder", 0).edit()
                .putInt(AppUtils.Config.KEY_THEME_COLOR, 0xFFB0BEC5).commit();
        // With a zero colour argument, the colour saved under KEY_THEME_COLOR decides the theme.
        assertEquals(ThemeStyles.AppTheme_B0BEC5, ActivityThemeKt.themeIdForActivity(activity, 0, 1, null));
        // A non-zero colour passed in wins over the saved one: the saved value is still
        // 0xFFB0BEC5, yet black is returned.
        assertEquals(ThemeStyles.AppTheme_000000, ActivityThemeKt.themeIdForActivity(activity, 0xFF000000, 0, null));
    }
}
