/*
 * Shows a two-choice dialog for how to add a block and reports the choice as 1 (pick a contact) or
 * 2 (enter a number) through BlockTypeListener. Each option dismisses the dialog before it calls
 * the listener, so whatever the listener opens next appears after this dialog has closed.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder.R;

public class BlockTypeDialog extends Dialog {

    public LinearLayout contactOption, numberOption;
    public BlockTypeListener listener;
    public BlockListView parentView;

    /**
     * The parent is typed as BlockListView, and the listener must not be null because both options
     * call it.
     */
    public BlockTypeDialog(BlockListView context, BlockTypeListener listener) {
        super(context);
        this.parentView = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_blockedlayout);

        contactOption = findViewById(R.id.contact_blocked);
        numberOption = findViewById(R.id.input_number);

        contactOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onTypeSelected(1); // Contact option selected
            }
        });

        numberOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onTypeSelected(2); // Number option selected
            }
        });
    }

    /**
     * BlockListView implements this as a lambda in its floating button handler.
     */
    public interface BlockTypeListener {
        void onTypeSelected(int option);
    }
}
