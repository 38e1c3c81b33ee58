/*
 * Maps a key to one colour of a fixed list by the key's hash code, so equal keys always get the
 * same colour.
 */
package app.color;

/**
 * Picks an avatar colour for a key, the same colour for the same key every time.
 */
public class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette(new int[]{
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    });

    private final int[] colors;

    public ColorPalette(int[] colors) {
        this.colors = colors;
    }

    public int colorFor(String key) {
        int hash = key == null ? 0 : key.hashCode();
        // The remainder is taken before abs, so the index stays between 0 and length-1; for
        // example, hash -20 with 17 colours gives -3 and then index 3. A null key always gets the
        // first colour.
        return colors[Math.abs(hash % colors.length)];
    }
}
