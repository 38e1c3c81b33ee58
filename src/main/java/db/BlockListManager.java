/*
 * Both tables share one column layout, so a single insert helper and a single query helper, which
 * reads columns by position, serve the block list and the log alike. Matching a number loads every
 * blocked row and compares each with PhoneNumberUtils. That tolerates formatting differences but
 * reads the whole table each time. checkNumber ties these together for an incoming call: find the
 * entry, end the call where the platform allows it, write a log row, close the database.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import blocker.BlockedContact;

/**
 * The call blocker's store: the blocked numbers (table blocked) and a log row for each call from
 * one of them that was ended (table block_log).
 */
public class BlockListManager extends SQLiteOpenHelper {

    private static final String TABLE_BLOCKED = "blocked";
    private static final String TABLE_LOG = "block_log";

    public BlockListManager(Context context) {
        // Opens blocklist.db at version 1, and onCreate builds both tables the first time it is
        // opened.
        super(context, "blocklist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BLOCKED + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, date_time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, date_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(BlockedContact contact) {
        insert(TABLE_BLOCKED, contact);
    }

    private void insert(String table, BlockedContact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("number", contact.getNumber());
        values.put("date_time", contact.getDateTime());
        // insert returns the new row id, or -1 on failure, and that value is stored on the
        // contact.
        contact.id = getWritableDatabase().insert(table, null, values);
    }

    /**
     * The blocked entry whose number is the same phone number as the given one, formatting aside
     * ("+1 555-0100" matches "5550100"), or null.
     */
    public BlockedContact findByNumber(String number) {
        for (BlockedContact contact : getAllEntries()) {
            // The first match in id order wins, so among duplicate entries the oldest is returned.
            if (PhoneNumberUtils.compare(contact.getNumber(), number)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Unblocks: removes the blocked entry with this id.
     */
    public void delete(long id) {
        // The number's log rows stay; only its block list row is removed.
        getWritableDatabase().delete(TABLE_BLOCKED, "id = ?", new String[]{String.valueOf(id)});
    }

    public List<BlockedContact> getAllEntries() {
        return query(TABLE_BLOCKED, null, null);
    }

    /**
     * The logged blocked calls of this number, oldest first.
     */
    public List<BlockedContact> getEntriesForNumber(String number) {
        // Matches the exact string, unlike findByNumber. checkNumber logs the blocked entry's
        // stored number, so querying with that stored number finds all of its rows.
        return query(TABLE_LOG, "number = ?", new String[]{number});
    }

    private List<BlockedContact> query(String table, String selection, String[] args) {
        List<BlockedContact> list = new ArrayList<>();
        // Ordered by id, which rises with every insert, so rows come back oldest first.
        Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            // Columns are read by position, in the created order id, name, number, date_time.
            // Reordering the CREATE TABLE would shift these reads.
            BlockedContact contact = new BlockedContact(cursor.getString(1), cursor.getString(2), cursor.getString(3));
            contact.id = cursor.getLong(0);
            list.add(contact);
        }
        cursor.close();
        return list;
    }

    public static boolean isBlocked(String number, BlockListManager manager) {
        return manager.findByNumber(number) != null;
    }

    /**
     * Called when a call comes in: a blocked number's call is ended and logged under the blocked
     * entry's name and number, which its history screen reads.
     */
    public static void checkNumber(Context context, String number) {
        BlockListManager manager = new BlockListManager(context);
        BlockedContact blocked = manager.findByNumber(number);
        if (blocked == null) {
            manager.close();
            return;
        }
        // TelecomManager.endCall exists from Android 9. On older versions the call is not ended
        // but is still logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                Log.w("BlockListManager", "ANSWER_PHONE_CALLS not granted, call not ended", e);
            }
        }
        // Day-first text with seconds. Because it is stored as text, log rows are ordered by id
        // rather than by this string.
        String dateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        // Logs the stored name and number rather than the incoming one, so the row is found under
        // the entry even when the caller's formatting differs.
        manager.insert(TABLE_LOG, new BlockedContact(blocked.getName(), blocked.getNumber(), dateTime));
        // Each check opens and closes its own helper, so this static entry point keeps no database
        // open between calls.
        manager.close();
    }
}
