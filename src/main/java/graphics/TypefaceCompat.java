/*
 * Picks one font from a provider's result list and turns it into a Typeface. It scores each font
 * against the requested style, opens the best one through the content resolver, copies its bytes
 * into a temporary cache file and loads the Typeface from that file. Every failure along the way
 * gives null instead of an exception.
 */
package graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.fonts.FontApi;

/**
 * Builds a Typeface from fonts that a font provider serves.
 */
public class TypefaceCompat {

    /**
     * Takes the usable font closest to the style's weight (400 or 700 bold) and slant, copies it
     * from the provider into a cache file and loads it. Null when no font can be loaded.
     */
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontApi.FontInfo[] fonts, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontApi.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontApi.FontInfo font : fonts) {
            // Weight distance counts double and a slant mismatch adds 1, so slant only breaks ties
            // between equal weight distances. For bold upright, a 700 italic scores 1 and beats a
            // 600 upright, which scores 200.
            int score = Math.abs(font.getWeight() - weight) * 2 + (font.isItalic() == italic ? 0 : 1);
            // Only fonts whose result code is 0 are considered; if there are none, best stays
            // null.
            if (font.getResultCode() == 0 && score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        if (best == null) {
            return null;
        }
        File file = null;
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(best.getUri(), "r",
                cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            file = File.createTempFile(".font", null, context.getCacheDir());
            try (InputStream in = new FileInputStream(pfd.getFileDescriptor());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Typeface.createFromFile(file);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (file != null) {
                // The temporary copy is removed in every outcome, including after a successful
                // load.
                file.delete();
            }
        }
    }
}
