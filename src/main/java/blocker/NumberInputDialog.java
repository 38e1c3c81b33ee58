/*
 * Two text fields and two buttons. Block checks the trimmed number, then adds the entry through
 * the screen's static addBlockedContact, passing the list view and list this dialog received, so
 * the row appears in the screen's own list. The dialog then closes.
 */
package blocker;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;

import java.util.List;

import db.BlockListManager;

/**
 * Blocks a typed number, with an optional name; without one the entry is named "Unknown".
 */
public class NumberInputDialog extends Dialog {

    public BlockListView activity;
    public BlockListManager manager;
    public ListView listView;
    public List<BlockItem> blockList;

    public NumberInputDialog(BlockListView activity, BlockListManager manager, ListView listView, List<BlockItem> blockList) {
        super(activity);
        this.activity = activity;
        this.manager = manager;
        this.listView = listView;
        this.blockList = blockList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_number_dialog);
        final EditText nameText = findViewById(R.id.dialog_name);
        final EditText numberText = findViewById(R.id.dialog_number);
        findViewById(R.id.dialog_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberText.getText().toString().trim();
                // The check runs after trim, so whitespace alone counts as empty. The dialog stays
                // open with a toast so the user can type again; for example, " 12 " is accepted as
                // "12".
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(activity, R.string.block_enter_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = nameText.getText().toString().trim();
                // The name is trimmed too, so a name of only spaces also falls back to Unknown.
                BlockListView.addBlockedContact(name.length() > 0 ? name : "Unknown", number, listView, blockList, activity);
                dismiss();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel adds nothing and leaves the list unchanged.
                dismiss();
            }
        });
    }
}
