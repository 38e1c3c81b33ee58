/*
 * Holds one integer constant, itemId, for use elsewhere in the program.
 */
package app.ids;

public final class ResourceIds {
    public static final int itemId = 2131363965;
}
