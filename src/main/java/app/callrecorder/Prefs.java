/*
 * Wraps SharedPreferences access for the app in one private store named prefs_call_recorder, with
 * typed getters and setters that write synchronously through commit. Contact lists are the
 * exception: each is serialized to JSON with Gson and kept in its own store, named as the base
 * name plus the key, under that same key.
 */
package app.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.model.ContactItem;

public class Prefs {

    /**
     * Returns an empty string when context is null; otherwise a missing key yields
     * FileUtils.getDefaultValue for this context.
     */
    public static String getString2(Context context, String inPre) {
        if (context == null) return "";
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        if (preferences == null) return FileUtils.getDefaultValue(context);
        return preferences.getString(inPre, FileUtils.getDefaultValue(context));
    }

    /**
     * Unlike getString2, context must not be null and the caller supplies the fallback.
     */
    public static String getStringOr(Context context, String inPre, String inOr) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return preferences.getString(inPre, inOr);
    }

    /**
     * commit blocks the calling thread until the write finishes and reports success, which is
     * ignored here.
     */
    public static void putString(Context context, String inPre, String value) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(inPre, value);
        editor.commit();
    }

    /**
     * Uses the same store and key rules as putString.
     */
    public static void putText(Context context, String inPre, String value) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(inPre, value);
        editor.commit();
    }

    public static int getInt2(Context context, String inPre, int inDef) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return preferences.getInt(inPre, inDef);
    }

    public static void putInt(Context context, String inPre, int value) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(inPre, value);
        editor.commit();
    }

    /**
     * A null context yields false, not inDef.
     */
    public static boolean getBoolean2(Context context, String inPre, boolean inDef) {
        if (context == null) return false;
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        return preferences.getBoolean(inPre, inDef);
    }

    /**
     * Does nothing when context is null.
     */
    public static void putBoolean(Context context, String inPre, boolean value) {
        if (context == null) return;
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(inPre, value);
        editor.commit();
    }

    /**
     * For inPre "rec", the list goes into the store prefs_call_recorderrec under the key rec, so
     * getRecordList must be given the same key to find it.
     */
    public static void putRecordList(Context context, String inPre, ArrayList<ContactItem> list) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder" + inPre, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(inPre, json);
        editor.commit();
    }

    public static ArrayList<ContactItem> getRecordList(Context context, String inPre) {
        final SharedPreferences preferences
                = context.getSharedPreferences("prefs_call_recorder" + inPre, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With nothing stored the string is null, for which Gson returns null, so callers get null
        // rather than an empty list.
        String json = preferences.getString(inPre, null);
        // The TypeToken keeps the element type, so entries come back as ContactItem objects.
        return gson.fromJson(json, new TypeToken<ArrayList<ContactItem>>() {
        }.getType());
    }
}
