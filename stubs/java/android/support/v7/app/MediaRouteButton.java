// Stand-in for the mediarouter-v7 support library, which no registry serves: only the members this app calls.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cast button that layouts place in toolbars. VideoCastManager.addMediaRouterButton attaches
 * it to the cast session; it shows itself activated while a cast device is connected. It draws the
 * cast icon: a screen with broadcast arcs in its corner, filled while activated.
 */
public class MediaRouteButton extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * No click behaviour is set in this stub, unlike the support library's button, which opens a
     * route chooser or controller dialog when clicked.
     */
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = Math.min(getWidth(), getHeight()) / 24f;
        canvas.save();
        canvas.translate((getWidth() - 24 * unit) / 2, (getHeight() - 24 * unit) / 2);
        mPaint.setStrokeWidth(2 * unit);
        mPaint.setStyle(isActivated() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(new RectF(5 * unit, 5 * unit, 21 * unit, 18 * unit), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(isActivated() ? Color.LTGRAY : Color.WHITE);
        for (int radius = 3; radius <= 9; radius += 3) {
            canvas.drawArc(new RectF(3 * unit - radius * unit, 20 * unit - radius * unit,
                    3 * unit + radius * unit, 20 * unit + radius * unit), 270, 90, false, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        canvas.restore();
    }
}
