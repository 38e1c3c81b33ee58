/*
 * Gives any Context access to the app-wide AppDatabase by passing its application context to the
 * companion's getInstance.
 */
package app.callrecorder;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class ContextKt {
    @NotNull
    public static final AppDatabase getDatabase(@NotNull Context context) {
        AppDatabase.Companion companion = AppDatabase.Companion;
        Context applicationContext = context.getApplicationContext();
        return companion.getInstance(applicationContext);
    }
}
