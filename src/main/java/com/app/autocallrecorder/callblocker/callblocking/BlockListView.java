/*
 * Lists blocked numbers and lets the user add more, search them, and open a number's history.
 * onCreate loads every stored entry from BlockListManager into displayedContacts. The floating
 * button opens BlockTypeDialog: option 1 passes the READ_CONTACTS check and opens the system
 * contact picker, whose result in onActivityResult opens a ContactBlockDialog, and option 2 opens
 * NumberInputDialog. Both search fields reload displayedContacts from the database on each
 * keystroke and then call filterContacts, which swaps the adapter and toggles the empty and
 * no-match layouts. dbHelper and the layouts are static and are used by the static helpers
 * addBlockedContact and hideBlockView, so they hold whatever the most recent onCreate assigned.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdsHelper;

import app.analytics.AnalyticsKt;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapters.BlockListAdapter;

import db.BlockListManager;

import ads.AdManager;

import blocker.BlockHelper;
import blocker.BlockItem;
import blocker.BlockedContact;
import blocker.ContactBlockDialog;
import blocker.ContactsFragment;
import blocker.NumberInputDialog;

public class BlockListView extends AppCompatActivity {

    /**
     * Request code for the contact picker launched from both places; onActivityResult acts only on
     * this code together with RESULT_OK.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Code for the paired READ_PHONE_STATE and CALL_PHONE request handled in the switch of
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Code used by requestPermission for READ_CONTACTS; a grant opens the picker.
     */
    private static final int CONTACTS_PERMISSION_REQUEST_CODE = 100;

    public static BlockListManager dbHelper;
    public static RelativeLayout emptyLayout, noContactsLayout;
    public static LinearLayout blockView, dialogLayout;
    /**
     * Reset to false in onCreate and set to true only when pendingAction 2 opens ContactsFragment.
     */
    public static boolean searchActive;
    /**
     * Chooses what a granted phone-state and call result does: 1 picks a contact, 2 opens
     * ContactsFragment, 3 opens NumberInputDialog, and any other value does nothing.
     */
    public int pendingAction;
    public boolean pending;
    public ImageView fabButton, searchIcon, backButton;
    public String pickedName = null, pickedNumber = null;
    public EditText searchText;
    public ListView listView;
    public Handler handler;
    /**
     * Backing list of the items on screen. It is passed by reference to the dialogs and
     * ContactsFragment, and it is cleared and refilled from the database on each search keystroke.
     */
    public List<BlockItem> displayedContacts = null;
    public List<BlockedContact> blockedList = null;
    public BlockListAdapter blockAdapter;

    public AdManager adManager;
    public LinearLayout adContainer;
    public BlockHelper blockHelper;


    /**
     * Adds the contact to blockList and stores it in the DB with the current time. If isBlocked
     * reports the number as present, only a toast is shown. Needs dbHelper and emptyLayout set by
     * onCreate.
     */
    public static void addBlockedContact(String name, String number, ListView listView, List<BlockItem> blockList, Activity context) {

        if (!BlockListManager.isBlocked(number, dbHelper)) {
            blockList.add(new BlockItem(name, number));
            Calendar time = Calendar.getInstance();

            // Stored as day/month/year followed by 24-hour time with seconds, taken from the
            // current local time.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dateTime = format.format(time.getTime());
            dbHelper.add(new BlockedContact(name, number, dateTime));

            System.out.println("BlockListView.onActivityResult  " + dbHelper + "  " + name);

            // The list holds at least the new item here, so a fresh adapter is set and the empty
            // layout hidden.
            if (blockList.size() > 0) {
                listView.setAdapter(new BlockListAdapter(context, blockList));
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // Contact is already blocked
            // Show an error message to the user
            Toast.makeText(context, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the system says an earlier denial warrants an explanation, a snackbar with an Ok action
     * asks first; otherwise it requests at once. Both paths use CONTACTS_PERMISSION_REQUEST_CODE, so the
     * result reaches the READ_CONTACTS branch.
     */
    public final void requestPermission(final String permission, String rationale) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // The snackbar is anchored to the app_icon view and stays until it is dismissed or the
            // action is tapped.
            Snackbar.make(findViewById(R.id.app_icon), rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(BlockListView.this, new String[]{permission}, CONTACTS_PERMISSION_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, CONTACTS_PERMISSION_REQUEST_CODE);
        }
    }

    public final void pickContact() {

        // Without READ_CONTACTS this only requests it; on a grant the picker is opened from
        // onRequestPermissionsResult, not from here.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");
        } else {
            // Picks from phone-number rows, so the returned URI points at a row that has a number
            // column for onActivityResult to read.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), CONTACT_PICKER_RESULT);
        }

    }

    /**
     * Matches the query case-insensitively as a substring of name or number. Only items whose name
     * or number is at least length characters long are considered. For example, query "5551" finds
     * a contact named "Al" when its number matches.
     */
    public final void filterContacts(int length, String s) {
        final ArrayList<BlockItem> matches = new ArrayList<>();
        String term = s.toLowerCase();
        for (BlockItem item : displayedContacts) {
            // Callers pass the query length, so an item whose name and number are both shorter
            // than the query is skipped, since it could not contain it anyway.
            if (length <= item.getName().length() || length <= item.getNumber().length()) {
                if (item.getName().toLowerCase().contains(term) || item.getNumber().toLowerCase().contains(term)) {
                    matches.add(item);
                }
            }
        }
        // An empty term matches every item because contains("") is true, so whenever items exist
        // they all show here. With no match and an empty term over an empty database, only the
        // empty layout shows. A non-empty term with no match shows an empty list and the
        // no-contacts layout.
        if (matches.size() != 0) {
            blockAdapter = new BlockListAdapter(BlockListView.this, matches);
            listView.setAdapter(blockAdapter);

            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

        } else if (displayedContacts.size() == 0 && term.length() <= 0) {
            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (displayedContacts.size() > 0 && term.length() <= 0) {
            blockAdapter = new BlockListAdapter(BlockListView.this, displayedContacts);
            listView.setAdapter(blockAdapter);
            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            if (matches.size() == 0 && term.length() > 0) {
                blockAdapter = new BlockListAdapter(BlockListView.this, matches);
                listView.setAdapter(blockAdapter);
                noContactsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                noContactsLayout.setVisibility(View.VISIBLE);
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    public final void showConfirmDialog(String permissionMsg, DialogInterface.OnClickListener positiveListener) {
        // "Yes" runs positiveListener; "NO" finishes the whole activity, not just the dialog.
        new AlertDialog.Builder(this)
                .setMessage(permissionMsg)
                .setPositiveButton("Yes", positiveListener)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("BlockListView.onActivityRequestttcode...." + requestCode + "  " + resultCode);
        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == CONTACT_PICKER_RESULT) {
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            cursor.moveToFirst();
            cursor.close();

            try {
                // URI of the picked row; the number and display name are read from the first row
                // of a query on it.
                Uri result = intent.getData();

                Cursor c = getContentResolver().query(result, null, null, null, null);
                if (c.moveToFirst()) {
                    int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIdx = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    pickedNumber = c.getString(phoneIdx);
                    pickedName = c.getString(nameIdx);

                    // An empty or missing name is passed as "Unknown", which BlockListHistory shows
                    // with the generic image instead of initials.
                    final ContactBlockDialog blockDialog = new ContactBlockDialog(BlockListView.this, false, pickedName != null && pickedName.length() > 0 ? pickedName : "Unknown", pickedNumber, listView, displayedContacts);
                    blockView.setVisibility(View.VISIBLE);
                    blockDialog.show();
                } else {
                    Toast.makeText(BlockListView.this, " Sorry!! unable to add, please enter name and numner for block this contact ",
                            Toast.LENGTH_SHORT).show();
                }

                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_contact_block);


        /*Toolbar UI*/
        Toolbar toolbar = this.findViewById(R.id.toolBar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.block_list));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*View UI Init*/
        listView = this.findViewById(R.id.block_list);
        // These static views are used later by filterContacts and addBlockedContact; emptyLayout
        // keeps its layout visibility unless entries load.
        emptyLayout = this.findViewById(R.id.emptytxt);
        noContactsLayout = this.findViewById(R.id.nocntcts);
        noContactsLayout.setVisibility(View.GONE);

        /* Objects Init*/
        adManager = AdManager.getInstance();
        blockHelper = new BlockHelper(this);
        dbHelper = new BlockListManager(this);
        adContainer = findViewById(R.id.linearadsbottom);
        // Same banner rule as the history screen: shown only when ads are allowed and the user is
        // not premium.
        if (AdsHelper.canShowAds(this) && !AdUtils.isPremium(this))  {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adManager.getBannerView(this));
        } else {
            adContainer.setVisibility(View.GONE);
        }

        dialogLayout = findViewById(R.id.dialogcolorlayout);
        blockView = this.findViewById(R.id.blckview);
        // Stays hidden until a contact is picked in onActivityResult.
        blockView.setVisibility(View.GONE);
        pending = false;
        displayedContacts = new ArrayList<>();
        // Snapshot of all stored entries, which the search listeners reload on every keystroke.
        blockedList = dbHelper.getAllEntries();
        searchActive = false;
        searchText = findViewById(R.id.search_text);
        searchIcon = findViewById(R.id.search);
        backButton = findViewById(R.id.blockback);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        handler = new Handler();

        /*Open FAB button*/
        fabButton = findViewById(R.id.openfab);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // The dialog reports 1 for the contact option and 2 for the number option; each
                // logs an analytics event and calls showFullAds before acting.
                new BlockTypeDialog(BlockListView.this, option -> {

                    if (option == 1) { // Block contact from phonebook
                        AnalyticsKt.logEventFull(clickedView.getContext(), "Click_On_CallBlock_Type", "CallBlockTypeContact", "AN_BlocK_Contact_In_CallBlocker");

                        adManager.showFullAds(BlockListView.this, false);
                        pickContact();
                    }

                    if (option == 2) { // Enter number manually
                        AnalyticsKt.logEventFull(clickedView.getContext(), "Click_On_CallBlock_Type", "CallBlockTypeEnterNumber", "AN_BlocK_EnterNumber_In_CallBlocker");

                        adManager.showFullAds(BlockListView.this, false);
                        // The dialog shares dbHelper, listView and the same displayedContacts list
                        // that is on screen.
                        new NumberInputDialog(BlockListView.this, dbHelper, listView, displayedContacts).show();
                    }
                }).show();
            }
        });

        /*Load all Previous Blocked Contacts from DB*/
        if (blockedList.size() > 0) {
            for (int i = 0; i < blockedList.size(); i++) {
                displayedContacts.add(new BlockItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));
            }
            blockAdapter = new BlockListAdapter(this, displayedContacts);
            listView.setAdapter(blockAdapter);
            emptyLayout.setVisibility(View.GONE);
        }
        /*Search Text*/
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping clears the hint; onTextChanged puts "Search" back when the text becomes
                // empty.
                searchText.setHint("");
                searchText.setCursorVisible(true);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                {
                    // Reloaded from the database before every filter, so entries added since
                    // onCreate are searched, and an earlier filter never shrinks the source list.
                    displayedContacts.clear();
                    blockedList = dbHelper.getAllEntries();
                    for (int i = 0; i < blockedList.size(); i++) {
                        displayedContacts.add(new BlockItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));
                    }
                    int length = s.length();
                    if (length <= 0) {
                        searchText.setHint("Search");
                    }
                    // The query length also serves as the minimum name-or-number length in
                    // filterContacts.
                    filterContacts(length, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the field but hides the keyboard, then reruns the filter on whatever text
                // the field already holds.
                searchText.setVisibility(View.VISIBLE);
                searchText.setCursorVisible(true);
                searchText.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
                int length = searchText.getText().length();
                filterContacts(length, searchText.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adManager.showFullAds(BlockListView.this, false);
                // The item comes from the current adapter, so after filtering the position maps
                // into the filtered list, not displayedContacts.
                String name = ((BlockItem) adapterView.getItemAtPosition(i)).getName();
                String number = ((BlockItem) adapterView.getItemAtPosition(i)).getNumber();
                // BlockListHistory reads exactly these two extras, "name" and "number".
                Intent intent = new Intent(BlockListView.this, BlockListHistory.class);
                intent.putExtra("name", name);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.app.autocallrecorder.R.menu.search_block, menu);
        SearchView searchView = (SearchView) menu.findItem(com.app.autocallrecorder.R.id.action_search).getActionView();
        // The SearchView's inner text field is styled white and wired with the same
        // reload-then-filter listener as searchText.
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(getResources().getColor(R.color.white));
        searchText.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                displayedContacts.clear();
                blockedList = dbHelper.getAllEntries();
                for (int i = 0; i < blockedList.size(); i++) {
                    displayedContacts.add(new BlockItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));
                }
                int length = s.length();
                if (length <= 0) {
                    searchText.setHint("Search");
                }
                filterContacts(length, s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning true makes the inflated menu appear.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Results come in the order requested, READ_PHONE_STATE then CALL_PHONE, and
                    // both must be granted before pendingAction runs.
                    boolean phoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean callPhone = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (phoneState && callPhone) {
                        if (pendingAction == 1) {
                            adManager.showFullAds(this, false);
                            pickContact();
                        } else if (pendingAction == 2) {
                            adManager.showFullAds(BlockListView.this, false);
                            searchActive = true;
                            blockHelper.setActive(true);
                            FragmentTransaction transaction;
                            ContactsFragment contactFrag = new ContactsFragment();
                            contactFrag.setup(BlockListView.this, displayedContacts, listView);
                            transaction = getFragmentManager().beginTransaction();
                            // The fragment replaces content_main and is added to the back stack,
                            // so Back pops it and returns to the list.
                            transaction.replace(R.id.content_main, contactFrag);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (pendingAction == 3) {
                            adManager.showFullAds(BlockListView.this, false);

                            final NumberInputDialog numberDialog = new NumberInputDialog(BlockListView.this, dbHelper, listView, displayedContacts);
                            numberDialog.show();
                        }
                    } else {
                        // Permission denied: explain and ask again if the system allows it
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            showConfirmDialog(getResources().getString(R.string.pindi_open_permission_msg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asking again reuses PERMISSION_REQUEST_CODE, so the answer
                                    // comes back to this same branch.
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE},
                                            PERMISSION_REQUEST_CODE);
                                }
                            });
                        }
                    }
                }
            }
            return;
        }
        if (requestCode == CONTACTS_PERMISSION_REQUEST_CODE) {
            // On a grant the picker opens and its result returns under CONTACT_PICKER_RESULT to
            // onActivityResult; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                startActivityForResult(intent, CONTACT_PICKER_RESULT);
            }
        }
    }

    public static void hideBlockView() {
        // Hides the blockView from the most recent onCreate, which onActivityResult shows before
        // the block dialog.
        blockView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
