/*
 * Writes one string followed by the platform line separator to a BufferedWriter.
 */
package app.util;

import java.io.BufferedWriter;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class WriterKt {

	public static final void writeLine(@NotNull BufferedWriter writer, @NotNull String line) {
		Intrinsics.checkNotNullParameter(writer, "$this$writeLn");
		Intrinsics.checkNotNullParameter(line, "line");
		try {
			writer.write(line);
			writer.newLine();
		} catch (Throwable e) { throw sneakyThrow(e); } 
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		// The cast to T is unchecked, so the caught Throwable, including an IOException, reaches
		// the caller unwrapped.
		throw (T) e;
	}

}
