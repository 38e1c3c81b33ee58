/*
 * A framework Fragment that builds its view in code: a ListView over a cursor of the phonebook's
 * phone rows, sorted by display name, with each row showing name and number. setup must run before
 * the view is created, because onCreateView takes its context and lists from it. A tap adds the
 * contact through the screen's static addBlockedContact and pops the back stack. Tearing the view
 * down clears the helper's active flag and closes the cursor.
 */
package blocker;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.app.autocallrecorder.callblocker.callblocking.BlockListView;

import java.util.List;

/**
 * The phonebook's numbers in a list over the block list screen; a tap blocks that contact and
 * closes the list.
 */
public class ContactsFragment extends Fragment {

    public BlockListView activity;
    public List<BlockItem> blockList;
    public ListView blockListView;
    public Cursor cursor;

    public void setup(BlockListView activity, List<BlockItem> blockList, ListView blockListView) {
        this.activity = activity;
        this.blockList = blockList;
        this.blockListView = blockListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView contactList = new ListView(activity);
        // An opaque white background keeps the block list underneath from showing through.
        contactList.setBackgroundColor(0xFFFFFFFF);
        final String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // A null projection asks for every column, and columns[0] is the sort order. The cursor is
        // kept in a field so onDestroyView can close it; if the query returns null, the adapter
        // shows an empty list and the close is skipped.
        cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, columns[0]);
        contactList.setAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, cursor, columns,
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                String name = row.getString(row.getColumnIndex(columns[0]));
                // A contact with no display name is stored as Unknown. The number is passed on as
                // read from the row.
                BlockListView.addBlockedContact(name != null ? name : "Unknown", row.getString(row.getColumnIndex(columns[1])), blockListView, blockList, activity);
                // Popping the back stack destroys this view, which runs onDestroyView below.
                getFragmentManager().popBackStack();
            }
        });
        return contactList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs whether the list closes after a tap or by back, so the add button is shown
        // again either way. It needs the activity's blockHelper to be set.
        activity.blockHelper.setActive(false);
        if (cursor != null) {
            cursor.close();
        }
    }
}
