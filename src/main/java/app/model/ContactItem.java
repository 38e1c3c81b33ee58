/*
 * Holds a name and number for the contact lists, with equality and hashing based on the number
 * alone, so the name plays no part and duplicates collapse in sets.
 */
package app.model;

/**
 * A contact of the record or ignore list. The lists are stored as JSON; the selection is only the
 * list screen's state and is not stored.
 */
public class ContactItem {
    public String name;
    public String number;
    public transient boolean selected;

    /** Two entries are one contact when their numbers match, spaces aside. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactItem)) return false;
        return key(number).equals(key(((ContactItem) o).number));
    }

    @Override
    public int hashCode() {
        return key(number).hashCode();
    }

    /**
     * A null number counts as the empty string, so two entries without numbers are equal; "555 01"
     * and "55501" both give the key "55501".
     */
    private static String key(String number) {
        return number == null ? "" : number.replace(" ", "");
    }
}
