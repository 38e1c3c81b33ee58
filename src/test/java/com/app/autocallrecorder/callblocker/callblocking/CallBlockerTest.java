/*
 * Exercises the call blocker: BlockListManager's number matching and call log, and the
 * BlockListView and BlockListHistory screens built on it. Tests add numbers either directly
 * through the manager or through the screen's add dialogs. They then read them back through the
 * manager, the list adapter or a freshly created screen, so stored data is checked along with the
 * UI. A small ContentProvider registered under the contacts authority answers the picked-contact
 * lookup.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import blocker.BlockItem;
import blocker.BlockedContact;
import db.BlockListManager;

@RunWith(RobolectricTestRunner.class)
public class CallBlockerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phonebook: a picked phone row holds Carol's number; no other query finds anything. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query returns the same three columns, and only paths under /data/phones/ get a
         * row, so a pick of data/phones/7 resolves to one number and name while other lookups find
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getPath().startsWith("/data/phones/")) c.addRow(new Object[]{7, "555-0123", "Carol"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private BlockListView open() {
        return Robolectric.buildActivity(BlockListView.class, new Intent(app, BlockListView.class)).setup().get();
    }

    private void block(BlockListView screen, String name, String number) {
        // Opens the add menu, chooses typed entry, fills in name and number and presses block, as
        // a user would; each step reads the newest dialog.
        screen.findViewById(R.id.openfab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.input_number).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_name)).setText(name);
        ((EditText) input.findViewById(R.id.dialog_number)).setText(number);
        input.findViewById(R.id.dialog_block).performClick();
    }

    private String rowName(ListView list, int position) {
        // Reads the row's model from the adapter rather than from a view, so no row layout has to
        // be inflated.
        return ((BlockItem) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void blockedOrNotGoesByThePhoneNumberAndOnlyBlockedCallsAreLoggedUnderTheirNumber() {
        BlockListManager manager = new BlockListManager(app);
        manager.add(new BlockedContact("Ann", "+1 555-0100", "01/02/2024 10:00:00"));
        manager.add(new BlockedContact("Ben", "5550199", "01/02/2024 10:00:00"));
        // Matching ignores the stored formatting: +1 555-0100 counts as 5550100, while 5550142
        // matches no entry.
        assertTrue(BlockListManager.isBlocked("5550100", manager));
        assertFalse(BlockListManager.isBlocked("5550142", manager));

        // checkNumber logs a call only for a blocked number. The first two calls, written with and
        // without the dash, both land under the first contact's stored number, giving 2 entries;
        // 5550142 is not blocked and leaves nothing.
        BlockListManager.checkNumber(app, "555-0100");
        BlockListManager.checkNumber(app, "5550100");
        BlockListManager.checkNumber(app, "5550142");
        assertEquals(2, manager.getEntriesForNumber("+1 555-0100").size());
        assertEquals("Ann", manager.getEntriesForNumber("+1 555-0100").get(0).getName());
        // The second contact was never called, so its log is empty.
        assertEquals(0, manager.getEntriesForNumber("5550199").size());
        assertEquals(0, manager.getEntriesForNumber("5550142").size());

        // findByNumber uses the same matching as isBlocked and finds the formatted entry by plain
        // digits; deleting it unblocks only that number.
        manager.delete(manager.findByNumber("5550100").getId());
        assertFalse(BlockListManager.isBlocked("5550100", manager));
        assertTrue(BlockListManager.isBlocked("5550199", manager));
    }

    @Test
    public void aTypedNumberIsBlockedOnceAndListedAgainOnTheNextStart() {
        BlockListView screen = open();
        // An empty list shows the empty-state text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptytxt).getVisibility());
        block(screen, "", "5550100");
        ListView list = screen.findViewById(R.id.block_list);
        assertEquals(1, list.getAdapter().getCount());
        // A blank name is stored and shown as Unknown.
        assertEquals("Unknown", rowName(list, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.emptytxt).getVisibility());

        // 555 0100 matches the number already listed, so the screen only shows a toast and the
        // stored list stays at one entry.
        block(screen, "Dan", "555 0100");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new BlockListManager(app).getAllEntries().size());

        // A newly created screen reloads the list from storage and shows the number as it was
        // typed.
        ListView reopened = open().findViewById(R.id.block_list);
        assertEquals(1, reopened.getAdapter().getCount());
        assertEquals("5550100", ((BlockItem) reopened.getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void aPhonebookContactIsBlockedAfterReadContactsIsAskedThenPicked() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BlockListView screen = open();
        screen.findViewById(R.id.openfab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_blocked).performClick();
        // Choosing the phonebook first asks for READ_CONTACTS; the picker opens only after the
        // grant arrives.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by hand with code 100, and the screen answers it by starting the
        // contact picker.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Returning the data/phones/7 URI makes the screen query the provider above and prefill
        // the confirm dialog with that row's name.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/7")));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Carol", ((TextView) confirm.findViewById(R.id.dialog_name)).getText().toString());
        // blckview stays visible while the confirm dialog is open and is hidden once the contact
        // is blocked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blckview).getVisibility());
        confirm.findViewById(R.id.dialog_block).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.blckview).getVisibility());
        // The picked number 555-0123 is matched as 5550123, and its name heads the list.
        assertTrue(BlockListManager.isBlocked("5550123", new BlockListManager(app)));
        assertEquals("Carol", rowName((ListView) screen.findViewById(R.id.block_list), 0));
    }

    @Test
    public void afterASearchATapOpensTheHistoryOfTheTappedRow() {
        BlockListView screen = open();
        block(screen, "Alice", "5550100");
        block(screen, "Bob", "5550199");
        ((EditText) screen.findViewById(R.id.search_text)).setText("bob");
        // The search is case-insensitive: the lower-case text set just above leaves only the
        // matching one of the two rows.
        ListView list = screen.findViewById(R.id.block_list);
        assertEquals(1, list.getAdapter().getCount());

        // Tapping position 0 of the filtered list must open the row shown there, not the first row
        // of the full list.
        list.performItemClick(null, 0, 0);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlockListHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("Bob", history.getStringExtra("name"));
        assertEquals("5550199", history.getStringExtra("number"));

        // A number longer than the contact's name finds that contact too.
        ((EditText) screen.findViewById(R.id.search_text)).setText("5550100");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alice", rowName(list, 0));
        // nocntcts, the no-match text, is hidden while the search finds a row.
        assertEquals(View.GONE, screen.findViewById(R.id.nocntcts).getVisibility());
    }

    @Test
    public void theHistoryShowsNameNumberCountARowPerBlockedCallAndInitials() {
        new BlockListManager(app).add(new BlockedContact("bob  van dyke", "5550199", "01/02/2024 10:00:00"));
        // Two logged calls for the same number give the (2) count and two history rows.
        BlockListManager.checkNumber(app, "5550199");
        BlockListManager.checkNumber(app, "5550199");
        Intent intent = new Intent(app, BlockListHistory.class).putExtra("name", "bob  van dyke").putExtra("number", "5550199");
        BlockListHistory screen = Robolectric.buildActivity(BlockListHistory.class, intent).setup().get();

        assertEquals("bob  van dyke", ((TextView) screen.findViewById(R.id.block_name)).getText().toString());
        assertEquals("5550199", ((TextView) screen.findViewById(R.id.block_number)).getText().toString());
        assertEquals("(2)", ((TextView) screen.findViewById(R.id.blockcount)).getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.block_list)).getAdapter().getCount());
        // The expected initials are the upper-cased first letters of the first two words; the
        // double space and the third word add no letters.
        assertEquals("BV", ((TextView) screen.findViewById(R.id.immagNameknown)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());

        Intent unknown = new Intent(app, BlockListHistory.class).putExtra("name", "Unknown").putExtra("number", "5550142");
        BlockListHistory empty = Robolectric.buildActivity(BlockListHistory.class, unknown).setup().get();
        // An unknown number with no logged calls shows the no-data text and the generic user image
        // in place of initials.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.immagviewuser).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.immagNameknown).getVisibility());
    }

    @Test
    public void unblockingAfterConfirmingRemovesTheNumberAndItsRow() {
        BlockListView screen = open();
        block(screen, "Alice", "5550100");
        ListView list = screen.findViewById(R.id.block_list);
        // getView builds the first row so its unblock button can be clicked without laying out the
        // list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_unblock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted before the list and storage are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptytxt).getVisibility());
        assertFalse(BlockListManager.isBlocked("5550100", new BlockListManager(app)));
    }
}
