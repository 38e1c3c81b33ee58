/*
 * Reads a named column from the cursor's current row as a nullable Integer, an int or a String,
 * looking up the column index by name on every call.
 */
package app.util;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CursorKt {

	@Nullable
	public static final Integer getIntOrNull(@NotNull Cursor cursor, @NotNull String key) {
		Intrinsics.checkNotNullParameter(cursor, "$this$getIntValueOrNull");
		Intrinsics.checkNotNullParameter(key, "key");
		final int index = cursor.getColumnIndex(key);
		// A SQL NULL in the column yields null; otherwise the int value is boxed.
		return cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
	}

	/**
	 * Unlike getIntOrNull, this makes no NULL check and returns whatever the cursor's own getInt
	 * gives.
	 */
	public static final int getIntValue(@NotNull Cursor cursor, @NotNull String key) {
		Intrinsics.checkNotNullParameter(cursor, "$this$getIntValue");
		Intrinsics.checkNotNullParameter(key, "key");
		int index = cursor.getColumnIndex(key);
		return cursor.getInt(index);
	}

	public static final String getStringValue(@NotNull Cursor cursor, @NotNull String key) {
		Intrinsics.checkNotNullParameter(cursor, "$this$getStringValue");
		Intrinsics.checkNotNullParameter(key, "key");
		int index = cursor.getColumnIndex(key);
		return cursor.getString(index);
	}

}
