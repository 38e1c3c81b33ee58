/*
 * Names the ways the recordings list can be ordered or filtered: by call age, by direction, by
 * favourites or by recording kind.
 */
package app.model;

/**
 * Declaration order fixes ordinal() and the order of values(). Inserting or reordering shifts both
 * for any code that relies on them.
 */
public enum SortOrder {
    RECENT_CALL,
    OLDEST_CALL,

    ONLY_RECEIVED_CALL,
    ONLY_DIALED_CALL,
    ONLY_FAVORITE_CALL,
    ONLY_AUDIO,
    ONLY_CALL_RECORD;
}
