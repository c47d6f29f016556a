/*
 * A text view whose rounded, solid-colored background is set only through setBgColor; the
 * constructors install none. setBgColor builds a RoundDrawable with the given color and a corner
 * radius taken from OtherUtils.dpToPx(6). The drawable copies its bounds on each bounds change and
 * fills them with a rounded rectangle.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvonor.chat.utils.OtherUtils;

public class RoundDrawableTextView extends AppCompatTextView {


    public RoundDrawableTextView(Context context) {
        super(context);

    }

    public RoundDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setBgColor(int color){
        // A new drawable replaces the previous background on each call; the radius is fixed and
        // cannot be set from outside.
        setBackground(new RoundDrawable(color, OtherUtils.dpToPx(6)));
    }

    /**
     * Same drawing logic as the layout variant: one anti-aliased fill paint with the color fixed
     * at construction.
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
            // The rectangle is replaced on each bounds change; before that it is empty and nothing
            // is drawn.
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
            // UNKNOWN keeps the framework from treating the partly covered rounded shape as
            // opaque.
            return PixelFormat.UNKNOWN;
        }
    }


}
