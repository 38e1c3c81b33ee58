/*
 * Shows a dialog whose HTML message carries a Play Store link built from the app's package name,
 * with Cancel and Download buttons. Cancel and back-press cancellation both dismiss the dialog and
 * run the callback. Download opens the link through DialogUtils.openUrl and leaves the dialog
 * open.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.simplemobiletools.commons.views.MyTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import com.app.autocallrecorder.R;
import app.util.AppUtils;
import app.util.DialogUtils;

/**
 * Shows dialog when app is sideloaded.
 */
public final class SideloadedDialog {
    public AlertDialog dialog;
    @NotNull
    public final Function0<Unit> callback;
    @NotNull
    public final Activity activity;

    /**
     * Store listing address, formatted into the message text and also opened by the Download
     * button.
     */
    public final String url;

    public final void closeDialog() {
        dialog.dismiss();
        callback.invoke();
    }

    public SideloadedDialog(@NotNull Activity activity, @NotNull Function0<Unit> callback) {
        this.activity = activity;
        this.callback = callback;
        this.url = "https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_sideloaded, null);
        String text = activity.getString(R.string.sideloaded_app);
        // The sideloaded_app string is a format pattern whose first argument receives url.
        // Html.fromHtml then renders its markup, and LinkMovementMethod makes the links in it
        // clickable.
        String message = String.format(text, Arrays.copyOf(new Object[]{url}, 1));
        MyTextView textView = (MyTextView) view.findViewById(R.id.text_view);
        textView.setText(Html.fromHtml(message));
        MyTextView textView2 = (MyTextView) view.findViewById(R.id.text_view);
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        // Download gets a null listener here because AlertDialog's own button listener would close
        // the dialog; its real handler is attached further down.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                SideloadedDialog.onCancelClick(SideloadedDialog.this);
            }
        }).setPositiveButton(R.string.download, null).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                SideloadedDialog.onCancelClick(SideloadedDialog.this);
            }
        }).create();
        // 28 leaves the remaining optional arguments at their defaults
        DialogUtils.setupDialog(activity, view, alertDialog, 0, null, null, 28, null);
        // A View listener, unlike a DialogInterface one, does not dismiss the dialog, so it stays
        // up after the store is opened.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View button) {
                SideloadedDialog.onOpenStoreClick(SideloadedDialog.this);
            }
        });
        this.dialog = alertDialog;
    }

    public static final void onCancelClick(SideloadedDialog dialog) {
        dialog.closeDialog();
    }

    public static final void onOpenStoreClick(SideloadedDialog dialog) {
        dialog.openStore();
    }

    public final void openStore() {
        DialogUtils.openUrl(activity, url);
    }
}
