/*
 * A plain pair of texts whose fields are public, so the getters and direct access read the same
 * data.
 */
package blocker;

/**
 * A row of the block list screen: the contact's name and number.
 */
public class BlockItem {

    public String name;
    public String number;

    public BlockItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
