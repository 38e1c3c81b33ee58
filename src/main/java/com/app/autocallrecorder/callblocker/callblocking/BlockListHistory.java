/*
 * Shows the block history of one number passed in the launching intent as "name" and "number"
 * extras. onCreate reads every stored entry for that number from BlockListManager, turns each
 * entry's date-time into a BlockHistoryItem for the list, and shows the entry count in parentheses
 * or an empty-state text. It then resolves the number to a contact id through PhoneLookup and asks
 * getContactPhotoUri whether that contact has a photo. It falls back to showInitialsOrUnknown when
 * there is no URI or the image view ends up with no drawable. The back button starts BlockListView
 * and finishes this screen.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdsHelper;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import db.BlockListManager;

import adapters.BlockHistoryAdapter;

import ads.AdManager;

import blocker.BlockHistoryItem;
import blocker.BlockedContact;

public class BlockListHistory extends AppCompatActivity {


    public ListView listView;
    public TextView noDataText, nameText, numberText, countText, nameInitials;
    public BlockListManager dbHelper;
    /**
     * Set by getContactId in onCreate; it is 0 when no contact matched or the lookup threw.
     */
    public long contactId;
    public String contactName = null, contactNumber = null;
    public BlockHistoryAdapter adapter;
    public ImageView backButton;
    /**
     * Built in onCreate from blockedNumbers, one item per stored entry, and handed to the adapter.
     */
    public List<BlockHistoryItem> blockEntries = null;
    public List<BlockedContact> blockedNumbers = null;
    public CircleImageView contactImage;
    public AdManager adHelper;

    /**
     * Returns the contact's photo-directory URI only when a Photo data row exists for contactId.
     * Otherwise it returns null, and also on any exception. phoneNumber plays no part in the
     * lookup.
     */
    public static Uri getContactPhotoUri(Context context, String phoneNumber, long contactId) {

        try {
            // Only checks that a photo row exists; no column is read, so the URI returned below is
            // built from contactId alone.
            Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cur == null) {
                return null;
            }
            if (!cur.moveToFirst()) {
                cur.close();
                return null;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_block_unblock_history);
        Toolbar toolbar = this.findViewById(R.id.toolBar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.block_deatils));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = new BlockListManager(this);
        adHelper = AdManager.getInstance();
        LinearLayout adsBottom = this.findViewById(R.id.linearadsbottom);
        // The banner is added only when ads may be shown and the user is not premium; otherwise
        // the container is set to GONE so it takes no space.
        if (AdsHelper.canShowAds(this) && !AdUtils.isPremium(this)) {
            adsBottom.setVisibility(View.VISIBLE);
            adsBottom.addView(adHelper.getBannerView(this));
        } else {
            adsBottom.setVisibility(View.GONE);
        }
        contactImage = findViewById(R.id.immagviewuser);
        nameInitials = findViewById(R.id.immagNameknown);
        countText = findViewById(R.id.blockcount);
        nameText = findViewById(R.id.block_name);
        numberText = findViewById(R.id.block_number);
        listView = findViewById(R.id.block_list);
        backButton = findViewById(R.id.blockback);
        noDataText = findViewById(R.id.nodata);
        // Hidden by default and shown only when the number has no stored entries.
        noDataText.setVisibility(View.GONE);
        Intent intent = getIntent();
        // Both extras are put by BlockListView's list click; name is later passed to
        // showInitialsOrUnknown, which calls methods on it.
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts BlockListView explicitly and then finishes, so this screen is not left on
                // the stack behind it.
                startActivity(new Intent(BlockListHistory.this, BlockListView.class));
                finish();
            }
        });
        blockEntries = new ArrayList<BlockHistoryItem>();
        // Each returned entry is one block record for
        // this number.
        blockedNumbers = dbHelper.getEntriesForNumber(number);
        System.out.println("BlockListHistory.onCreate...." + blockedNumbers.size());
        if (blockedNumbers.size() > 0) {
            for (int i = 0; i < blockedNumbers.size(); i++) {
                // Only the date-time of each entry is kept per row; name and number appear once in
                // the header.
                blockEntries.add(new BlockHistoryItem(blockedNumbers.get(i).getDateTime().toString()));
            }
            adapter = new BlockHistoryAdapter(this, blockEntries);
            listView.setAdapter(adapter);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
        String count = String.valueOf(blockedNumbers.size());
        nameText.setText(name);
        numberText.setText(number);
        // With three entries the count reads "(3)"; with none it is blank.
        if (blockedNumbers.size() > 0) countText.setText("(" + count + ")");
        else countText.setText("");
        // The contact id must be resolved first because getContactPhotoUri filters its query by
        // it.
        contactId = getContactId(number);
        Uri uri = getContactPhotoUri(this, number, contactId);
        if (uri != null) {
            nameInitials.setVisibility(View.GONE);
            contactImage.setImageURI(uri);
            contactImage.setVisibility(View.VISIBLE);
            // setImageURI can leave the view with no drawable when the photo does not load, so
            // initials or the generic image are shown instead.
            if (contactImage.getDrawable() == null) {
                showInitialsOrUnknown(name);
            }
        } else {
            showInitialsOrUnknown(name);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes, unlike backButton, which also starts
        // BlockListView.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInitialsOrUnknown(String name) {
        // Compared case-insensitively with "Unknown": any other name gets up to two initials in
        // the text view, while "Unknown" gets the generic drawable in the image view.
        if (!name.equalsIgnoreCase("Unknown")) {
            contactImage.setVisibility(View.GONE);
            String initials = "";
            // Runs of spaces collapse to one and the ends are trimmed before splitting, so "  ann
            // lee smith " gives ann, lee, smith, the loop takes "a" and "l", and "AL" is shown.
            String[] arr = name.replaceAll("( +)", " ").trim().split(" ");
            // At most the first two words are used; a one-word name yields a single letter.
            for (int i = 0; i < (arr.length < 2 ? arr.length : 2); i++) {
                if (initials.isEmpty()) {
                    initials = String.valueOf(arr[i].charAt(0));
                } else {
                    initials = initials + arr[i].charAt(0);
                }
            }
            nameInitials.setText(initials.toUpperCase());
            nameInitials.setVisibility(View.VISIBLE);
        } else {
            nameInitials.setVisibility(View.GONE);
            Drawable unknown = getResources().getDrawable(R.drawable.blocker_ic_cloud_login_blockunblock);
            contactImage.setImageDrawable(unknown);
            contactImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the _ID of the last row PhoneLookup gives for the number, or 0 when there are no
     * rows or the query throws.
     */
    public long getContactId(String number) {
        long id = 0;
        try {
            // The number is URI-encoded because it is appended as a path segment of the filter
            // URI.
            String encodedNumber = Uri.encode(number);
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Cursor contacts = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber), projection, null, null, null);
            while (contacts.moveToNext()) {
                id = contacts.getLong(contacts.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contacts.close();
        } catch (Exception e) {
        }
        return id;
    }

}
