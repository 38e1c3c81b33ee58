/*
 * Provides dialog helpers: setupDialog fills, titles and shows an AlertDialog and then runs an
 * optional callback, and openUrl starts a view intent and falls back to a toast.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Helpers of the app's dialogs.
 */
public final class DialogUtils {

    /**
     * Puts the view in the dialog, sets its title and shows it, then runs callback. Called in the
     * compiled form of Kotlin default arguments: bit 4 of mask gives titleId its default 0, bit 8
     * titleText "" and bit 16 callback null.
     */
    public static void setupDialog(Activity activity, View view, AlertDialog dialog, int titleId, String titleText,
                                   Function0<Unit> callback, int mask, Object marker) {
        // For example, mask 28 sets all three bits, so no title is applied and no callback runs,
        // whatever was passed.
        if ((mask & 4) != 0) {
            titleId = 0;
        }
        if ((mask & 8) != 0) {
            titleText = "";
        }
        if ((mask & 16) != 0) {
            callback = null;
        }
        dialog.setView(view);
        // A nonzero titleId takes priority over titleText. With titleId 0 and an empty titleText
        // the dialog keeps whatever title it already had. A null titleText with titleId 0 and bit
        // 8 clear throws on isEmpty.
        if (titleId != 0) {
            dialog.setTitle(titleId);
        } else if (!titleText.isEmpty()) {
            dialog.setTitle(titleText);
        }
        // The callback runs only after show has returned.
        dialog.show();
        if (callback != null) {
            callback.invoke();
        }
    }

    /** Opens the address in a viewer app, or says that no app can open it. */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
