/*
 * Holds one time text and returns it unchanged from toString, so an adapter that shows an object's
 * text prints just the time.
 */
package blocker;

/**
 * A row of a number's block history: the time one of its calls was blocked.
 */
public class BlockHistoryItem {

    public String dateTime;

    public BlockHistoryItem(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return dateTime;
    }
}
