/*
 * Builds an AlertDialog with a text message and a positive button, plus a negative button when one
 * is given. The positive button dismisses the dialog and then runs the caller's callback. The
 * inflated layout is filled in, then handed with the dialog to DialogUtils.setupDialog before the
 * dialog is stored.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.simplemobiletools.commons.views.MyTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

import com.app.autocallrecorder.R;
import app.util.DialogUtils;

/**
 * Shows dialog with text message, negative and positive buttons.
 */
public final class MessageDialog {
    /**
     * Runs only after the positive button dismisses the dialog; the negative button and cancelling
     * do not invoke it.
     */
    @NotNull
    public final Function0<Unit> callback;
    @NotNull
    public AlertDialog dialog;

    public final void dismissDialog() {
        dialog.dismiss();
        callback.invoke();
    }

    public MessageDialog(@NotNull Activity activity, @NotNull String message, int messageRes, int positiveButtonRes, int negativeButtonRes, @NotNull Function0<Unit> callback) {
        this.callback = callback;
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        TextView textView = (MyTextView) view.findViewById(R.id.message);
        boolean useDefaultMessage;
        // An empty message selects the text resource messageRes instead, so callers can pass
        // either literal text or a resource id.
        if (message.length() == 0) {
            useDefaultMessage = true;
        } else {
            useDefaultMessage = false;
        }
        textView.setText(useDefaultMessage ? activity.getResources().getString(messageRes) : message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                MessageDialog.onPositiveClick(MessageDialog.this);
            }
        });
        // Zero means no negative button; a nonzero id adds one whose only effect is closing the
        // dialog.
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, null);
        }
        AlertDialog alertDialog = builder.create();
        // 28 leaves the remaining optional arguments at their defaults
        DialogUtils.setupDialog(activity, view, alertDialog, 0, null, null, 28, null);
        this.dialog = alertDialog;
    }

    // Default-argument constructor: each set bit in mask replaces that argument with its default
    public MessageDialog(Activity activity, String message, int messageRes, int positiveButtonRes, int negativeButtonRes, Function0<Unit> callback, int mask, DefaultConstructorMarker marker) {
        // Bit 1 (callback) has no default, so callback must always be supplied. For example, mask
        // 6 (2|4) sets message to empty and uses the default message resource, so that resource is
        // what gets shown.
        this(activity, (mask & 2) != 0 ? "" : message, (mask & 4) != 0 ? R.string.default_dialog_message : messageRes,
                (mask & 8) != 0 ? R.string.default_positive_button : positiveButtonRes,
                (mask & 0x10) != 0 ? R.string.default_negative_button : negativeButtonRes, callback);
    }

    public static final void onPositiveClick(MessageDialog dialog) {
        dialog.dismissDialog();
    }
}
