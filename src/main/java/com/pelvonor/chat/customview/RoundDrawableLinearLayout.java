/*
 * Gives a LinearLayout a background that is a solid rounded rectangle, drawn by the inner
 * RoundDrawable. Each constructor reaches init, which reads a fill color and a corner radius from
 * styled attributes and installs a RoundDrawable built from them. setRoundBgColor later swaps in a
 * new drawable with another color but the same stored radius. The drawable copies its bounds
 * whenever they change and fills them with a rounded rectangle in its one paint.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.laolaiyue.dating.R;

public class RoundDrawableLinearLayout extends LinearLayout {
    /**
     * Corner radius in pixels, read once in init and reused by setRoundBgColor so a color change
     * keeps the same corners.
     */
    private int radius;

    public RoundDrawableLinearLayout(Context context) {
        this(context, null);
    }

    public RoundDrawableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundDrawableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RoundDrawableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundDrawableLinearLayout);
        // index 0: background color, index 1: corner radius
        int color = a.getColor(0, Color.parseColor("#000000"));
        // Falls back to 20 pixels when the attribute is absent; the value is not scaled by density
        // here.
        radius = a.getDimensionPixelOffset(1, 20);
        // The TypedArray must be recycled only after both values are read, since it is returned to
        // a shared pool.
        a.recycle();
        setBackground(new RoundDrawable(color, radius));
    }

    /**
     * Builds a fresh drawable on every call rather than recoloring the current one.
     */
    public void setRoundBgColor(int color) {
        setBackground(new RoundDrawable(color, radius));
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing layout.
     */
    class RoundDrawable extends Drawable {
        private Paint paint;
        private RectF drawRect;
        private int color;
        private int radius;

        public RoundDrawable(int color, int radius) {
            this.color = color;
            this.radius = radius;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            drawRect = new RectF();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Until the first bounds change drawRect is an empty rectangle, so draw paints nothing
            // before the view has laid out its background.
            drawRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(drawRect, radius, radius, paint);

        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reporting UNKNOWN tells the framework not to assume the background is opaque or
            // transparent, which fits rounded corners that leave pixels uncovered.
            return PixelFormat.UNKNOWN;
        }
    }
}
