/*
 * Keeps one SQLiteOpenHelper for app_database.db at version 1, created on the first request
 * through Companion.
 */
package app.callrecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, shared through Companion.getInstance. Nothing stores tables in it yet.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion();
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "app_database.db", null, 1);
    }

    /**
     * Empty, so opening the file creates no tables and an upgrade changes nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized so only one helper is ever made; the context of the first call is the one
         * used, and later ones are ignored.
         */
        public synchronized AppDatabase getInstance(Context context) {
            if (instance == null) {
                instance = new AppDatabase(context);
            }
            return instance;
        }
    }
}
