/*
 * Checks the app's dialogs against an AppCompat activity under Robolectric. It covers which button
 * runs the Kotlin callback or closes the dialog, which store link the sideloaded dialog shows and
 * starts, what OptionDialog reports for each choice, and how the web view client loads links. The
 * callback counter is shared by the dialogs in a test, so each assert counts all the callbacks so
 * far.
 */
package app.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ads.DataLoadingWebViewClient;
import app.ids2.Ids;
import engine.app.ui.OptionDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private int callbacks;
    /**
     * Counts its calls. A Kotlin Function0 must return Unit.INSTANCE.
     */
    private final Function0<Unit> callback = () -> {
        callbacks++;
        return Unit.INSTANCE;
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Clicks, then idles the main looper so the click handler and the dismissal have run before
     * the asserts.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogShowsTheDefaultTextAndOnlyItsPositiveButtonRunsTheCallback() {
        // With a null message and zero resource ids the default message is shown. The negative
        // button closes the dialog without running the callback.
        MessageDialog defaults = new MessageDialog(activity, null, 0, 0, 0, callback, 0x1E, null);
        assertTrue(defaults.dialog.isShowing());
        TextView text = defaults.dialog.findViewById(R.id.message);
        assertEquals(activity.getString(R.string.default_dialog_message), text.getText().toString());
        click(defaults.dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(defaults.dialog.isShowing());
        assertEquals(0, callbacks);

        // With these arguments the given string is the message and the negative button is hidden.
        // The positive button closes the dialog and runs the callback once.
        MessageDialog given = new MessageDialog(activity, "Delete it?", R.string.default_dialog_message,
                R.string.default_positive_button, 0, callback);
        assertEquals("Delete it?", ((TextView) given.dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, given.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(given.dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(given.dialog.isShowing());
        assertEquals(1, callbacks);
    }

    @Test
    public void sideloadedDialogLinksTheStorePageDownloadStaysOpenAndCancelOrBackRunTheCallback() {
        String url = "https://play.google.com/store/apps/details?id=com.app.autocallrecorder";
        SideloadedDialog dialog = new SideloadedDialog(activity, callback);
        Spanned text = (Spanned) ((TextView) dialog.dialog.findViewById(R.id.text_view)).getText();
        // The dialog text carries a link span to the app's store page.
        assertEquals(url, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());

        // Download starts a view intent for the same URL but leaves the dialog open and does not
        // run the callback.
        click(dialog.dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(url, store.getDataString());
        assertTrue(dialog.dialog.isShowing());
        assertEquals(0, callbacks);

        // Cancel closes the dialog and runs the callback.
        click(dialog.dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.dialog.isShowing());
        assertEquals(1, callbacks);

        // Cancelling the dialog, as the back key does, also runs the callback.
        new SideloadedDialog(activity, callback).dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callbacks);
    }

    @Test
    public void optionDialogReportsTheChosenOptionAndCloseReportsNothing() {
        List<Integer> chosen = new ArrayList<>();
        int[] ids = {Ids.optionOne, Ids.optionTwo, Ids.closeButton};
        // Each id gets a fresh dialog, and each click dismisses it. The two options report 1 and
        // 2, and close reports nothing.
        for (int id : ids) {
            OptionDialog dialog = new OptionDialog(activity, chosen::add);
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertArrayEquals(new Object[]{1, 2}, chosen.toArray());
    }

    @Test
    public void webViewClientLoadsTheLinkedPage() {
        WebView webView = new WebView(activity);
        // Returning true means the client handled the link itself by loading it into the same
        // WebView.
        assertTrue(new DataLoadingWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/page"));
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }
}
