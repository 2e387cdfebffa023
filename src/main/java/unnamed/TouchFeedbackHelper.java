/*
 * The host view must pass its touches to onTouchEvent and call draw from its own drawing pass.
 * onTouchEvent records the down point and time, and draw paints the fading circle from that state
 * and invalidates the host again each frame while the circle is alive. Feedback stays off until
 * setFeedbackEnabled(true), and color, duration and size stay 0 until they are set.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a circle at the touch-down point of its host view. The circle grows to size pixels and
 * fades out over duration ms; the host is invalidated until it is gone.
 */
public class TouchFeedbackHelper {
    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled;
    private int color;
    private int duration;
    private int size;
    private float touchX;
    private float touchY;
    /**
     * A value of -1 means no circle is active.
     */
    private long touchTime = -1;

    public TouchFeedbackHelper(View host) {
        this.host = host;
        // A LinearLayout skips onDraw unless this is cleared.
        host.setWillNotDraw(false);
    }

    public void setFeedbackEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeedbackColor(int color) {
        this.color = color;
    }

    public void setFeedbackDuration(int duration) {
        this.duration = duration;
    }

    public void setFeedbackSize(int size) {
        this.size = size;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Only an enabled ACTION_DOWN is consumed. Every other event returns false and leaves
            // the state unchanged.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        touchTime = SystemClock.uptimeMillis();
        host.invalidate();
        return true;
    }

    public void draw(Canvas canvas) {
        if (!enabled || touchTime < 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - touchTime;
        // With a duration of 0 this test is true at once, so nothing is drawn and the division
        // below never uses zero.
        if (elapsed >= duration) {
            touchTime = -1;
            return;
        }
        // For example, a duration of 300 and an elapsed time of 150 give a progress of 0.5. The
        // radius is then half of size, and the alpha is half of the color's alpha.
        float progress = (float) elapsed / duration;
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * (1 - progress)));
        canvas.drawCircle(touchX, touchY, size * progress, paint);
        host.invalidate();
    }
}
