/*
 * Gives call-recording processors shared constants. ArgumentKeys names the bundle keys a caller
 * fills in, and Directions gives the direction codes. Both are reached through a singleton
 * INSTANCE whose methods return fixed values. RecordingProcessor reads these keys in process(),
 * defaulting the time limit to -1 and the direction to incoming. The caller and the processor must
 * use the same keys for the values to arrive.
 */
package net.pelrelin.app;

/**
 * Processing base: what a call recording is handed over with. {@code ArgumentKeys} names the keys
 * of the arguments bundle and {@code Directions} gives the codes of the call's direction.
 */
public abstract class ProcessingBase {

    public static final class ArgumentKeys {
        /**
         * A single shared instance is enough, because the methods hold no state and only return
         * constants.
         */
        public static final ArgumentKeys INSTANCE = new ArgumentKeys();

        /** Key of the recording file's path (String). */
        public final String outputPath() {
            return "processing_output_path";
        }

        /** Key of the longest recording in minutes (int); -1 means no limit. */
        public final String maxMinutes() {
            return "processing_max_minutes";
        }

        /** Key of the other side's number (String). */
        public final String number() {
            return "processing_number";
        }

        /** Key of the call's direction (int, one of the codes of Directions). */
        public final String direction() {
            return "processing_direction";
        }
    }

    public static final class Directions {
        public static final Directions INSTANCE = new Directions();

        /** Code of an incoming call. */
        public final int incoming() {
            return 1;
        }

        /** Code of an outgoing call. */
        public final int outgoing() {
            return 2;
        }
    }
}
