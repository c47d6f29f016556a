/*
 * A FrameLayout that clips its children to a rectangle whose four corners each have their own
 * radius. Radii are read from XML attributes in the constructor or set later through
 * setRoundLayoutRadius, which schedules a redraw. On every child draw, dispatchDraw rebuilds the
 * clip path from the current size and radii, but only on API 18 and above; on older versions
 * children draw unclipped.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.laolaiyue.dating.R;

public class RoundAngleFrameLayout extends FrameLayout {
    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // Styleable indexes are read by position: index 2 is the shared radius and becomes the
            // fallback for the four per-corner indexes 3, 4, 0 and 1. An unset corner therefore
            // takes the shared value, and with nothing set every corner is 0.
            final float radius = array.getDimension(2, 0);
            topLeftRadius = array.getDimension(3, radius);
            topRightRadius = array.getDimension(4, radius);
            bottomLeftRadius = array.getDimension(0, radius);
            bottomRightRadius = array.getDimension(1, radius);
            // The TypedArray is recycled once the values are copied into fields, as the platform
            // requires after obtainStyledAttributes.
            array.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Below this API level the clip step is skipped entirely and children draw with square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int w = getWidth();
            final int h = getHeight();
            final float l = 0, t = 0, r = w, b = h;

            Path path = new Path();
            // Traces clockwise from the left edge. With w=200, h=100 and every radius 10, the path
            // starts at (0,10), arcs through rect (0,0,20,20) to (10,0), then runs to (190,0) and
            // on to the next corner.
            path.moveTo(l, t + topLeftRadius);
            // arcTo adds a line from the current point to the arc's start, so each corner links to
            // the straight edge before it. A radius of 0 gives an empty rect and leaves that
            // corner square.
            path.arcTo(new RectF(l, t, l + topLeftRadius * 2, t + topLeftRadius * 2), -180, 90);
            path.lineTo(r - topRightRadius, t);

            path.arcTo(new RectF(r - topRightRadius * 2, t, r, t + topRightRadius * 2), -90, 90);
            path.lineTo(r, b - bottomRightRadius);

            path.arcTo(new RectF(r - bottomRightRadius * 2, b - bottomRightRadius * 2, r, b), 0, 90);
            path.lineTo(l + bottomLeftRadius, b);

            path.arcTo(new RectF(l, b - bottomLeftRadius * 2, l + bottomLeftRadius * 2, b), 90, 90);

            path.close();

            // Only what super.dispatchDraw paints afterwards, the children, is clipped; the view's
            // own background is drawn before this method and is not.
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Values are pixels, like those getDimension returns. postInvalidate queues the redraw, so
     * this may be called off the UI thread.
     */
    public void setRoundLayoutRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        postInvalidate();
    }
}
