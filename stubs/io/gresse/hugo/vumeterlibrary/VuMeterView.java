// Stand-in for the VuMeter library's VuMeterView: a few bars whose heights move at random while
// playing; pause() freezes them, resume() starts them again, stop() lowers them to the floor.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BARS = 3;
    private final float[] levels = new float[BARS];
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private boolean playing;

    /**
     * Ignores the layout's vumeter attributes; the bar count and color are fixed.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4CAF50);
    }

    public void pause() {
        playing = false;
    }

    public void resume(boolean withAnimation) {
        playing = true;
        postInvalidateOnAnimation();
    }

    /**
     * Ignores withAnimation, as resume does; the bars drop at once.
     */
    public void stop(boolean withAnimation) {
        playing = false;
        for (int i = 0; i < BARS; i++) {
            levels[i] = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            if (playing) {
                levels[i] = 0.2f + 0.8f * random.nextFloat();
            }
            float top = getHeight() * (1 - levels[i]);
            canvas.drawRect(i * 2 * width, top, i * 2 * width + width, getHeight(), paint);
        }
        if (playing) {
            postInvalidateDelayed(120);
        }
    }
}
