package app.util;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import v8.l_2;

public final class CursorKt {

	@Nullable
	public static final Integer getIntOrNull(@NotNull Cursor getIntOrNull, @NotNull String key) {
		l_2.g(getIntOrNull, "$this$getIntValueOrNull");
		l_2.g(key, "key");
		// The key must name a column in the cursor. getColumnIndex gives -1 when it does not, and
		// that index is used as is.
		final int index = getIntOrNull.getColumnIndex(key);
		// Returns null only when the stored value is SQL NULL. Otherwise the int is boxed.
		return getIntOrNull.isNull(index) ? null : Integer.valueOf(getIntOrNull.getInt(index));
	}

	public static final int getIntValue(@NotNull Cursor getIntValue, @NotNull String key) {
		l_2.g(getIntValue, "$this$getIntValue");
		l_2.g(key, "key");
		// There is no null check here, unlike getIntOrNull, so a SQL NULL is read straight through
		// getInt.
		int index = getIntValue.getColumnIndex(key);
		return getIntValue.getInt(index);
	}

	public static final String getStringValue(@NotNull Cursor getStringValue, @NotNull String key) {
		l_2.g(getStringValue, "$this$getStringValue");
		l_2.g(key, "key");
		int index = getStringValue.getColumnIndex(key);
		return getStringValue.getString(index);
	}

}
