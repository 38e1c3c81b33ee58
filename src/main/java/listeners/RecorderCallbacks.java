/*
 * Main-screen actions that the host activity implements: a Drive refresh, a language change and
 * opening the settings.
 */
package listeners;

/**
 * The calls of the new main screen's host (BaseRecorderActivity); the language and settings
 * calls carry the names of app.listeners.MoreScreenHost.
 */
public interface RecorderCallbacks {
    /** The Drive button: sign in to Drive, or refresh it. */
    void onRefresh2();

    void changeLanguage();

    void openSettings();
}
