/*
 * Holds process-wide switches as static fields, all starting true; any code can read or change
 * them, and nothing here resets them, so a value lasts until the process ends.
 */
package flags;

/**
 * Flags that screens clear just before they send the user out of the app (to the system
 * settings, a share chooser or a browser), so that coming back is not taken for a new start.
 */
public class AppFlags {
    public static boolean permissionFlowActive = true;
    public static boolean isResumeAdAllowed = true;
    public static boolean shouldHandleResume = true;
    public static boolean adShowing = true;
    public static boolean enabled = true;
    public static boolean privacyShown = true;
}
