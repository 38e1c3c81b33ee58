/*
 * Exercises small extension helpers: drawable and image tinting, view visibility, a one-shot
 * global layout listener, cursor reads by column name, and writing a line to a writer. Each test
 * calls the helper the way Java code must call these functions, as statics that take the receiver
 * first.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Expected filter for opaque red; the assertions compare by equality, so colour and mode must
     * both match.
     */
    PorterDuffColorFilter red = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);

    @Test
    public void tintsWithoutTouchingOtherCopiesOfTheResource() {
        Resources res = context.getResources();
        // The default-alpha variant leaves alpha at 255 even though 80 is passed, while the colour
        // variant below applies the 80.
        Drawable tinted = ResourcesKt.getColoredDrawableWithDefaultAlpha(res, android.R.drawable.ic_menu_add, 0xFFFF0000, 80, 4, null);
        assertEquals(red, tinted.getColorFilter());
        assertEquals(255, tinted.getAlpha());
        assertEquals(80, ResourcesKt.getColoredDrawableWithColor(res, android.R.drawable.ic_menu_add, 0xFFFF0000, 80).getAlpha());
        // A fresh copy of the same resource has no filter, which shows the tint did not leak into
        // the shared drawable state.
        assertNull(res.getDrawable(android.R.drawable.ic_menu_add).getColorFilter());
        ImageView image = new ImageView(context);
        ImageViewKt.applyColorFilter(image, 0xFFFF0000);
        assertEquals(red, image.getColorFilter());
    }

    @Test
    public void viewVisibilityAndOneShotLayoutCallback() {
        View view = new View(context);
        ViewKt.beVisibleIf(view, false);
        assertEquals(View.GONE, view.getVisibility());
        ViewKt.beVisibleIf(view, true);
        assertEquals(View.VISIBLE, view.getVisibility());
        final int[] calls = {0};
        // The counter lives in an array so the anonymous class can change it.
        ViewKt.onGlobalLayout(view, new Function0<Unit>() {
            @Override public Unit invoke() { calls[0]++; return Unit.INSTANCE; }
        });
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // Two layout passes but one call: the listener removes itself after it first runs.
        assertEquals(1, calls[0]);
    }

    @Test
    public void cursorValuesByColumnName() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"n", "m", "s"});
        cursor.addRow(new Object[] {null, 5, "x"});
        cursor.moveToFirst();
        // A SQL-null cell comes back as null rather than 0, while getIntValue returns the plain
        // int.
        assertNull(CursorKt.getIntOrNull(cursor, "n"));
        assertEquals(Integer.valueOf(5), CursorKt.getIntOrNull(cursor, "m"));
        assertEquals(5, CursorKt.getIntValue(cursor, "m"));
        assertEquals("x", CursorKt.getStringValue(cursor, "s"));
    }

    @Test
    public void writeLineEndsTheLineAndPassesIoErrorsOn() throws IOException {
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        WriterKt.writeLine(writer, "a");
        writer.flush();
        // The line ends with the platform separator, for example "a\n" on Unix.
        assertEquals("a" + System.lineSeparator(), out.toString());
        writer.close();
        try {
            WriterKt.writeLine(writer, "b");
            fail("a closed writer must fail");
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }
}
