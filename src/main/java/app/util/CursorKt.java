package app.util;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CursorKt {

	@Nullable
	public static final Integer getIntOrNull(@NotNull Cursor getIntOrNull, @NotNull String key) {
		Intrinsics.checkNotNullParameter(getIntOrNull, "$this$getIntValueOrNull");
		Intrinsics.checkNotNullParameter(key, "key");
		// The key must name a column in the cursor. getColumnIndex gives -1 when it does not, and
		// that index is used as is.
		final int index = getIntOrNull.getColumnIndex(key);
		// Returns null only when the stored value is SQL NULL. Otherwise the int is boxed.
		return getIntOrNull.isNull(index) ? null : Integer.valueOf(getIntOrNull.getInt(index));
	}

	public static final int getIntValue(@NotNull Cursor getIntValue, @NotNull String key) {
		Intrinsics.checkNotNullParameter(getIntValue, "$this$getIntValue");
		Intrinsics.checkNotNullParameter(key, "key");
		// There is no null check here, unlike getIntOrNull, so a SQL NULL is read straight through
		// getInt.
		int index = getIntValue.getColumnIndex(key);
		return getIntValue.getInt(index);
	}

	public static final String getStringValue(@NotNull Cursor getStringValue, @NotNull String key) {
		Intrinsics.checkNotNullParameter(getStringValue, "$this$getStringValue");
		Intrinsics.checkNotNullParameter(key, "key");
		int index = getStringValue.getColumnIndex(key);
		return getStringValue.getString(index);
	}

}
