package settings;

/**
 * Values that the remote ad config sets for the recordings list; with no config server, these
 * defaults stay.
 */
public class AppSettings {
    /** Where the list's ad goes: "1" the header view, "2" the toolbar view, "3" the container. */
    public static String bannerType = "1";
    /** "1" groups the recordings list (with its ad rows). */
    public static String copyRecordsFlag = "0";
}
