/*
 * Draws a round letter avatar sized to its bounds: the circle and the white, bold, centred letter
 * are both scaled from the shorter side, so it fits any view. Alpha and colour filters reach both
 * paints alike.
 */
package app.avatar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The letter avatar of a contact: a filled circle in the given colour with one white letter in
 * its middle. Built through builder().create().build(letter, color).
 */
public class AvatarDrawable extends Drawable {
    private final String letter;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    AvatarDrawable(String letter, int color) {
        // A null letter draws nothing inside the circle; any other letter is upper-cased.
        this.letter = letter == null ? "" : letter.toUpperCase();
        circlePaint.setColor(color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static AvatarBuilder builder() {
        return new AvatarBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The shorter side sets the size, so a 100 by 80 area gets a circle of radius 40 with a
        // letter of text size 40 in its middle.
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2f, circlePaint);
        textPaint.setTextSize(size / 2f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on the circle's middle.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay clear.
        return PixelFormat.TRANSLUCENT;
    }

    public static class AvatarBuilder {
        /** Starts the round avatar. */
        public AvatarBuilder create() {
            return this;
        }

        public AvatarDrawable build(String letter, int color) {
            return new AvatarDrawable(letter, color);
        }
    }
}
