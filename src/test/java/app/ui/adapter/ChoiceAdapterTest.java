/*
 * Checks the language picker adapter. It lists every entry of Language.LANGUAGES, shows the chosen
 * position in bold, and shows every other row in the normal style, including a row view passed
 * back in after it was shown in bold.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callrecorder.Language;

@RunWith(RobolectricTestRunner.class)
public class ChoiceAdapterTest {

    @Test
    public void listsEveryLanguageWithOnlyTheChosenOneBold() {
        ChoiceAdapter adapter = new ChoiceAdapter(RuntimeEnvironment.getApplication(), 2);
        FrameLayout parent = new FrameLayout(adapter.context);
        assertEquals(Language.LANGUAGES.length, adapter.getCount());
        // Position 2 is the chosen index passed to the constructor, so this row must be bold.
        TextView chosen = (TextView) adapter.getView(2, null, parent);
        assertEquals("ESPAÑOL", chosen.getText().toString());
        assertEquals(Typeface.BOLD, chosen.getTypeface().getStyle());
        // A recycled bold row shown for another language is plain again.
        TextView other = (TextView) adapter.getView(0, chosen, parent);
        assertEquals("System Language", other.getText().toString());
        // A null typeface counts as normal, because an unstyled TextView may report none.
        assertEquals(Typeface.NORMAL, other.getTypeface() == null ? Typeface.NORMAL : other.getTypeface().getStyle());
    }
}
