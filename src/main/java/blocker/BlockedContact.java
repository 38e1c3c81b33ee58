/*
 * A plain record of one stored row.
 */
package blocker;

/**
 * One stored row of the call blocker: a blocked number, or one logged call from it. dateTime is the
 * "dd/MM/yyyy HH:mm:ss" text the row was stamped with.
 */
public class BlockedContact {

    /**
     * The constructor takes no id, so this stays 0 until whoever reads the row assigns it.
     */
    public long id;
    public String name;
    public String number;
    /**
     * Kept as text, so ordering rows by time means parsing this with the same pattern.
     */
    public String dateTime;

    public BlockedContact(String name, String number, String dateTime) {
        this.name = name;
        this.number = number;
        this.dateTime = dateTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDateTime() {
        return dateTime;
    }
}
