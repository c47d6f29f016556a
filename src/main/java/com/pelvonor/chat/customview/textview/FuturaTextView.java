package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The combo count of a gift banner: bold italic text with a dark outline, so it reads on any
 * background. The outline is drawn first, then the text in its own colour over it.
 */
public class FuturaTextView extends AppCompatTextView {

    private static final int STROKE_COLOR = 0xFF5A1E00;
    private final float mStrokeWidth;

    public FuturaTextView(Context context) {
        this(context, null);
    }

    public FuturaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FuturaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 2 * getResources().getDisplayMetrics().density;
        setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            Paint paint = getPaint();
            int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int vOffset = 0;
            int vertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.CENTER_VERTICAL) {
                vOffset = (boxHeight - layout.getHeight()) / 2;
            } else if (vertical == Gravity.BOTTOM) {
                vOffset = boxHeight - layout.getHeight();
            }
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() - getScrollX(), getExtendedPaddingTop() + Math.max(0, vOffset) - getScrollY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(STROKE_COLOR);
            layout.draw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.restore();
        }
        // TextView sets the text colour on the paint again before drawing the fill
        super.onDraw(canvas);
    }
}
