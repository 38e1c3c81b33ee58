/*
 * Stores the Drive backup account in the "prefs_call_recorder" preferences as an enabled flag plus
 * a name and a type. getAccount returns an account only while the flag is set.
 */
package backup;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Google account that Drive backup uses, stored when the user signs in on a Drive screen and
 * read when the backup list connects to Drive.
 */
public class AccountHelper {

    private final SharedPreferences prefs;

    public AccountHelper(Context context) {
        prefs = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("PREF_DRIVE_ENABLED", enabled).apply();
    }

    public void setAccount(Account account) {
        // This call does not set the enabled flag; setEnabled(true) is also needed before
        // getAccount returns the account.
        prefs.edit().putString("PREF_DRIVE_ACCOUNT_NAME", account.name)
                .putString("PREF_DRIVE_ACCOUNT_TYPE", account.type).apply();
    }

    /** The stored account, or null before the first sign-in and after a sign-out. */
    public Account getAccount() {
        // The flag gates the stored name, so setEnabled(false) hides the account without erasing
        // it, and a later setEnabled(true) brings back the last one set.
        if (!prefs.getBoolean("PREF_DRIVE_ENABLED", false)) {
            return null;
        }
        String name = prefs.getString("PREF_DRIVE_ACCOUNT_NAME", null);
        // A missing stored type falls back to "com.google".
        return name == null ? null : new Account(name, prefs.getString("PREF_DRIVE_ACCOUNT_TYPE", "com.google"));
    }
}
