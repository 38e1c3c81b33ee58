/*
 * Declares the callbacks the drawer fragment calls on its host: a general click by id, plus
 * separate entry points for language, settings, the mobile locator and login.
 */
package app.listeners;

/**
 * The host of the drawer's MoreFragment (also named callbacks.MainCallbacks): the fragment hands
 * it the rows that it does not handle itself.
 */
public interface MoreScreenHost {
    /** A row of the drawer was clicked; the host may hand the id back to handleClick. */
    void onMenuItemClick(int id);

    void changeLanguage();

    void openSettings();

    void openMobileLocator();

    /** The login row: sign in, or out when signed in. */
    void openLogin();
}
