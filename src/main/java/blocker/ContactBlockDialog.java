/*
 * Shows the picked name and number and offers two buttons, block and cancel. Block adds the pair
 * through the screen's static addBlockedContact, passing the list view and list this dialog
 * received, so the new row lands in the screen's own list. Both buttons dismiss the dialog.
 */
package blocker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;

import java.util.List;

/**
 * Asks whether to block a contact picked from the phonebook. Either button hides the screen's
 * blockView, which the caller showed behind this dialog.
 */
public class ContactBlockDialog extends Dialog {

    public BlockListView activity;
    public String name, number;
    public ListView listView;
    public List<BlockItem> blockList;

    public ContactBlockDialog(BlockListView activity, boolean cancelable, String name, String number, ListView listView, List<BlockItem> blockList) {
        super(activity);
        // The caller decides whether back or an outside tap can close the dialog. Closing that way
        // skips both button handlers, so hideBlockView is not called from here.
        setCancelable(cancelable);
        this.activity = activity;
        this.name = name;
        this.number = number;
        this.listView = listView;
        this.blockList = blockList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_contact_dialog);
        ((TextView) findViewById(R.id.dialog_name)).setText(name);
        ((TextView) findViewById(R.id.dialog_number)).setText(number);
        findViewById(R.id.dialog_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the name and number captured at construction, not the text in the views.
                // The entry is added before the block view is hidden and the dialog is dismissed.
                BlockListView.addBlockedContact(name, number, listView, blockList, activity);
                BlockListView.hideBlockView();
                dismiss();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockListView.hideBlockView();
                dismiss();
            }
        });
    }
}
