package app.resources;

/**
 * Holds a raw resource value.
 */
public final class LayoutIds {
    /**
     * A literal rather than an R field, so builds never update it.
     */
    public static final int layoutId = 2130969605;
}
