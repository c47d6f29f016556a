/*
 * A RelativeLayout that clips its children to a rectangle with four separately sized rounded
 * corners. It reads the same RoundAngleFrameLayout styleable as the frame version, so the same XML
 * attributes set its radii, and setRoundLayoutRadius can change them later and request a redraw.
 * dispatchDraw rebuilds the clip path from the current width, height and radii on each child draw,
 * only on API 18 and above.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.laolaiyue.dating.R;

public class RoundAngleRelativeLayout extends RelativeLayout {
    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;

    public RoundAngleRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundAngleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // Index 2 supplies the shared radius that each per-corner lookup (3, 4, 0, 1) falls
            // back to, so unset corners inherit it and, with no attributes, all corners are 0.
            final float radius = array.getDimension(2, 0);
            topLeftRadius = array.getDimension(3, radius);
            topRightRadius = array.getDimension(4, radius);
            bottomLeftRadius = array.getDimension(0, radius);
            bottomRightRadius = array.getDimension(1, radius);
            // Recycled after the values are copied out, which obtainStyledAttributes requires.
            array.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // On older API levels no clip is applied and children keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final int w = getWidth();
            final int h = getHeight();
            final float l = 0, t = 0, r = w, b = h;

            Path path = new Path();
            // The path goes clockwise from (0, topLeftRadius). For a 300x120 view with radius 12
            // it passes (12,0), (288,0), (300,108), (288,120) and (0,108), and close() joins the
            // last arc back to the start.
            path.moveTo(l, t + topLeftRadius);
            // arcTo first draws a straight line from the current point to the arc start. A zero
            // radius collapses the arc's rect to a point, giving a square corner.
            path.arcTo(new RectF(l, t, l + topLeftRadius * 2, t + topLeftRadius * 2), -180, 90);
            path.lineTo(r - topRightRadius, t);

            path.arcTo(new RectF(r - topRightRadius * 2, t, r, t + topRightRadius * 2), -90, 90);
            path.lineTo(r, b - bottomRightRadius);

            path.arcTo(new RectF(r - bottomRightRadius * 2, b - bottomRightRadius * 2, r, b), 0, 90);
            path.lineTo(l + bottomLeftRadius, b);

            path.arcTo(new RectF(l, b - bottomLeftRadius * 2, l + bottomLeftRadius * 2, b), 90, 90);

            path.close();

            // The clip applies to the children drawn by super.dispatchDraw; the background is
            // drawn earlier and stays unclipped.
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Radii are pixel values. postInvalidate schedules the redraw and may be called from any
     * thread.
     */
    public void setRoundLayoutRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        postInvalidate();
    }
}
