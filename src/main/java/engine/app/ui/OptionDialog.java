/*
 * Untitled dialog built from Layouts.dialogOption. The dialog itself is the click listener for
 * both option texts and the close image, and it tells them apart by view id. An option calls the
 * listener with 1 or 2 before cancelling, while close only cancels, so the listener hears nothing.
 */
package engine.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids2.Ids;
import app.ids2.Layouts;

/**
 * Dialog offering two options and a close button.
 * The chosen option (1 or 2) is reported to the listener.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be non-null before an option is tapped, because onClick calls it without a check.
     */
    public OptionListener listener;

    public OptionDialog(Activity context, OptionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.dialogOption);
        TextView text2 = findViewById(Ids.optionTwo);
        TextView text1 = findViewById(Ids.optionOne);
        ImageView close = findViewById(Ids.closeButton);
        text2.setOnClickListener(this);
        text1.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.optionOne) {
            listener.onSelect(1);
            // The listener runs while the dialog is still showing, and cancel then dismisses it
            // and notifies any cancel listener.
            cancel();

        } else if (v.getId() == Ids.optionTwo) {
            listener.onSelect(2);
            cancel();

        } else if (v.getId() == Ids.closeButton) {
            cancel();
        }
    }


    /**
     * Receives 1 for optionOne and 2 for optionTwo, and is never called for the close button.
     */
    public interface OptionListener {
        void onSelect(int selection);
    }
}
