/*
 * Manages one of two stored contact lists, selected or ignored, chosen by the "isIgnored" intent
 * extra. The floating button opens the system contact picker. The picked contact's first phone
 * number is added, then the list is re-sorted, shown and saved to Prefs under that list's key, and
 * a short summary text is stored for the settings screens. Long-pressing a row opens a contextual
 * action mode. While it is open, taps toggle rows, the select-all checkbox marks every row, and
 * any other action item removes the selected rows and saves the rest.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.app.autocallrecorder.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.base.BaseActivity;

import app.recording.settings.RecordingSettingsFragment;
import app.fragments.SettingsFragment;

import app.ui.adapter.ContactAdapter;

import app.model.ContactItem;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectedContactActivity extends BaseActivity {
 public ContactAdapter adapter;
 public ArrayList<ContactItem> contacts = new ArrayList();
 public FloatingActionButton fab;
 public ListView listView;
 /**
  * True for the ignored list; it picks the Prefs keys used by loadContacts and saveAndRefresh.
  */
 public boolean ignored = false;
 public TextView noDataView;
 public LinearLayout adsBannerLayout;
 /**
  * Non-null only while the contextual action mode is open; onDestroyActionMode sets it back to
  * null.
  */
 public ActionMode actionMode;
 public ContextualActionCallback actionCallback;


 /**
  * Contextual action mode for deleting contacts; it keeps the select-all checkbox so
  * toggleSelection can keep the box in step with the selection.
  */
 public static class ContextualActionCallback
 implements ActionMode.Callback {
  public SelectedContactActivity activity;
  public CheckBox selectAllCheckBox;
  /**
   * Set just before the checkbox is changed from code, so the change listener skips selectAll for
   * that one change.
   */
  public boolean ignoreCheckChange;

  public ContextualActionCallback(SelectedContactActivity activity) {
   this.activity = activity;
   this.ignoreCheckChange = false;
  }


  public boolean onCreateActionMode(ActionMode action, Menu menu) {
   action.getMenuInflater().inflate(R.menu.contextual_list_view, menu);
   menu.findItem(R.id.action_share).setVisible(false);
   this.selectAllCheckBox = (CheckBox) menu.findItem(R.id.select_all).getActionView();
   this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    public void onCheckedChanged(CompoundButton check, boolean isChecked) {
     // A user tap selects or clears all rows, while a change made by toggleSelection only updates
     // the box. The flag is reset either way so the next tap counts.
     if (!ContextualActionCallback.this.ignoreCheckChange) {
      activity.selectAll(isChecked);
     }
     ContextualActionCallback.this.ignoreCheckChange = false;
    }
   });
   return true;
  }


  public boolean onPrepareActionMode(ActionMode action, Menu menu) {
   return false;
  }


  /**
   * Every item other than select-all acts as delete. The unselected contacts are kept in their
   * order, the list is replaced with them, and then it is saved and shown; with A, B, C and B
   * selected, the list becomes A, C.
   */
  public boolean onActionItemClicked(ActionMode action, MenuItem item) {
   if (item.getItemId() == R.id.select_all)
    return false;
   ArrayList kept = new ArrayList();
   for (int i = 0; i < this.activity.contacts.size(); i++) {
    if (!this.activity.contacts.get(i).selected) {
     kept.add(this.activity.contacts.get(i));
    }
   }
   this.activity.contacts.clear();
   this.activity.contacts.addAll(kept);
   activity.saveAndRefresh();
   FileUtils.showMessage(activity.noDataView, R.string.item_deleted);
   // Finishing the mode runs onDestroyActionMode, which clears the adapter's selection and shows
   // the button again.
   action.finish();
   return false;
  }


  public void onDestroyActionMode(ActionMode action) {
   ((ContactAdapter) this.activity.listView.getAdapter()).clearSelection();
   // Setting this to null lets the next long press start a fresh mode.
   this.activity.actionMode = null;
   this.activity.fab.setVisibility(View.VISIBLE);
  }
 }


 /**
  * A missing or empty stored list leaves the in-memory list as it is. With nothing to show, only
  * the empty view is made visible and the adapter is not given the list.
  */
 public final void loadContacts() {
  ArrayList stored = ignored ? Prefs.getRecordList(this, "PREF_LIST_IGNORED") : Prefs.getRecordList(this, "PREF_LIST_SELECTED");
  if (stored != null && stored.size() > 0) {
   contacts.clear();
   contacts.addAll(stored);
  }
  if (contacts.size() == 0) {
   this.noDataView.setVisibility(View.VISIBLE);
  } else
   adapter.setContacts(contacts);
 }


 public final void addContactFromIntent(Intent data) {
  // The picked contact URI yields the contact row; if the cursor is empty, nothing happens.
  Cursor c = managedQuery(data.getData(), null, null, null, null);
  if (c.moveToFirst()) {
   String contactId = c.getString(c.getColumnIndexOrThrow("_id"));
   // Only contacts whose has_phone_number column is "1" are looked up; others get the
   // invalid-number message.
   if (c.getString(c.getColumnIndex("has_phone_number")).equalsIgnoreCase("1")) {
    // Phone rows are filtered by the contact id, and only the first row's data1 column, the
    // number, is used.
    Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);
    numbers.moveToFirst();
    String number = numbers.getString(numbers.getColumnIndex("data1"));
    numbers.close();
    String name = c.getString(c.getColumnIndex("display_name"));
    if (TextUtils.isEmpty(number)) {
     FileUtils.showMessage(this.noDataView, R.string.number_not_valid);
     return;
    }
    // A name equal to the number is cleared, so such entries sort after named ones in
    // saveAndRefresh.
    if (name.equalsIgnoreCase(number)) {
     name = "";
    }
    ContactItem contactItem = new ContactItem();
    contactItem.number = number;
    contactItem.name = name;
    // Duplicates are found with contains, that is with ContactItem's equals; a match shows a
    // message and nothing is saved.
    if (contacts.contains(contactItem)) {
     FileUtils.showMessage(noDataView, R.string.number_exits);
     return;
    }
    contacts.add(contactItem);
    saveAndRefresh();
    return;
   }
   FileUtils.showMessage(noDataView, R.string.number_not_valid);
  }
 }


 /**
  * Starts the action mode on the first checked item and finishes it when the last one is
  * unchecked.
  */
 public final void toggleSelection(int index) {
  boolean hasCheckedItems;
  ContactAdapter adapter = (ContactAdapter) this.listView.getAdapter();
  adapter.toggleSelected(index);
  // True when at least one row is still selected after the toggle.
  if (adapter.getSelectedCount() > 0) {
   hasCheckedItems = true;
  } else {
   hasCheckedItems = false;
  }
  // The first selection opens the mode and hides the button; clearing the last selection finishes
  // the mode.
  if (hasCheckedItems && this.actionMode == null) {
   this.actionCallback = new ContextualActionCallback(this);
   this.actionMode = startActionMode(this.actionCallback);
   this.fab.setVisibility(View.GONE);
  } else if (!hasCheckedItems && this.actionMode != null) {
   this.actionMode.finish();
   this.fab.setVisibility(View.VISIBLE);
  }
  // Keeps the select-all box matching the selection without triggering selectAll. With 3 rows,
  // selecting the third checks the box, and unselecting one clears it.
  if (this.actionMode != null && this.actionCallback != null && this.actionCallback.selectAllCheckBox != null) {
   this.actionCallback.ignoreCheckChange = true;
   this.actionCallback.selectAllCheckBox.setChecked((adapter.getSelectedCount() >= adapter.getCount()));
   this.actionCallback.ignoreCheckChange = false;
  }
  if (this.actionMode != null) {
   // The title shows the current count, for example "2 selected".
   this.actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
  }
 }


 /**
  * Reached from the select-all checkbox, which exists only while the mode is open, so actionMode
  * is set here. The count is set to all rows or to zero before the rows themselves are marked.
  */
 public final void selectAll(boolean checked) {
  if (checked) {
   this.adapter.updateSelectedCount(this.adapter.getCount());
  } else {
   this.adapter.updateSelectedCount(0);
  }
  this.actionMode.setTitle(String.valueOf(this.adapter.getSelectedCount()) + " selected");
  this.adapter.setAllSelected(checked);
 }


 public final void saveAndRefresh() {
  // Named contacts come first, in natural String order, and empty names go last. An empty first
  // name gives a positive result and an empty second name gives a negative one.
  Collections.sort(contacts, new Comparator<ContactItem>() {
   public int compare(ContactItem obj1, ContactItem obj2) {
    if (obj1.name.isEmpty()) {
     return obj2.name.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
    if (obj2.name.isEmpty()) {
     return Integer.MIN_VALUE;
    }
    return obj1.name.compareTo(obj2.name);
   }
  });
  // The summary text stored in Prefs is either a zero count or the first name plus the number of
  // others. For example, three contacts starting with Ann give "Ann + 2 " followed by the list's
  // message string.
  if (contacts.size() == 0) {
   noDataView.setVisibility(View.VISIBLE);
   if (ignored) {
    Prefs.putText(this, "PREF_IGNORED_CONTACT_TXT", "0 Contacts Ignored");
   } else {
    Prefs.putText(this, "PREF_SELECTED_CONTACT_TXT", "0 Contacts Selected");
   }
  } else {
   noDataView.setVisibility(View.GONE);
   adapter.setContacts(contacts);
   StringBuilder contactName = new StringBuilder(contacts.get(0).name);
   if (contacts.size() > 1) {
    contactName.append(" + "+(contacts.size() - 1)+" " + (ignored ? getResources().getString(R.string.ignore_contacts_msg) : getResources().getString(R.string.selected_contacts_msg)));
   }
   if (ignored) {
    Prefs.putText(this, "PREF_IGNORED_CONTACT_TXT", contactName.toString());
   } else {
    Prefs.putText(this, "PREF_SELECTED_CONTACT_TXT", contactName.toString());
   }
  }
  // Marks the lists as changed for RecordingSettingsFragment and SettingsFragment.
  RecordingSettingsFragment.contactsChanged = true;
  SettingsFragment.contactsChanged = true;
  // The sorted list is saved last, under the key for the current mode, so the next loadContacts
  // reads it.
  Prefs.putRecordList(this, ( ignored) ? "PREF_LIST_IGNORED" : "PREF_LIST_SELECTED", contacts);
 }


 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Request code 1 is the FAB's contact pick.
  if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
   addContactFromIntent(data);
  }
 }


 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_selected_contact);
  this.adsBannerLayout = findViewById(R.id.adsbanner);
  loadBanner(adsBannerLayout);
  setSupportActionBar(findViewById(R.id.toolbar));
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  // Read before loadContacts, which uses it to pick the stored list.
  ignored = getIntent().getBooleanExtra("isIgnored", false);
  if (ignored) {
   setTitle("Ignored Contacts");
  }
  fab = findViewById(R.id.fab);
  fab.setOnClickListener(new View.OnClickListener() {
   public void onClick(View v) {
    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    startActivityForResult(intent, 1);
   }
  });
  listView = findViewById(R.id.ls_view);
  noDataView = findViewById(R.id.tv_no_data);
  adapter = new ContactAdapter(this);
  listView.setAdapter(adapter);
  listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long i) {
    toggleSelection(position);
    return true;
   }
  });
  // Plain taps toggle rows only while the action mode is open; otherwise they do nothing.
  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
    if (actionMode != null) {
     toggleSelection(position);
    }
   }
  });
  // Runs after the adapter and the empty view exist, since loadContacts uses both.
  loadContacts();
 }


 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case android.R.id.home:
    finish();
    return true;
  }
  return super.onOptionsItemSelected(item);
 }
}
