/*
 * Enumerates six menu entries; ordinal() follows declaration order, RECORDING first.
 */
package app.model;

public enum MainMenuItem {
    RECORDING,
    SETTING,
    MOBILE_LOCATOR,
    BACKUP,

    MORE,
    FAQ;
}
