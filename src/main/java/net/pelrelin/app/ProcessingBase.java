package net.pelrelin.app;

/**
 * Processing base: what a call recording is handed over with. {@code a_2.a} names the keys of
 * the arguments bundle and {@code b_2.a} gives the codes of the call's direction.
 */
public abstract class ProcessingBase {

    public static final class a_2 {
        public static final a_2 a = new a_2();

        /** Key of the recording file's path (String). */
        public final String a() {
            return "processing_output_path";
        }

        /** Key of the longest recording in minutes (int); -1 means no limit. */
        public final String c() {
            return "processing_max_minutes";
        }

        /** Key of the other side's number (String). */
        public final String d() {
            return "processing_number";
        }

        /** Key of the call's direction (int, one of the codes of b_2). */
        public final String e() {
            return "processing_direction";
        }
    }

    public static final class b_2 {
        public static final b_2 a = new b_2();

        /** Code of an incoming call. */
        public final int a() {
            return 1;
        }

        /** Code of an outgoing call. */
        public final int b() {
            return 2;
        }
    }
}
