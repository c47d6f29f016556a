/*
 * A text view that paints its text twice on each draw: first with the shadow and no shader, then
 * without the shadow and with a linear gradient across the width or height. The direction
 * attribute chooses the axis. The gradient colours come from attributes or from setColors.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.laolaiyue.dating.R;

public class CustomGradientTextView extends AppCompatTextView {

    private int[] mColors = new int[0];
    private boolean isHorizontal;

    public CustomGradientTextView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CustomGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomGradientTextView);
        String direction = typedArray.getString(1);
        // Only the string "2" gives a vertical gradient. Any other value, or a missing one, gives
        // a horizontal gradient.
        isHorizontal = !"2".equals(direction);
        int startColor = typedArray.getColor(0, 0xFFFFFF);
        int endColor = typedArray.getColor(2, 0);
        mColors = new int[]{startColor, endColor};
        typedArray.recycle();

        // White is the colour the first, shadowed pass uses before the gradient pass covers the
        // glyphs.
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow is drawn only in the plain pass and is cleared before the gradient pass, so
        // the gradient text has no second shadow.
        getPaint().setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        getPaint().setShader(null);
        super.onDraw(canvas);
        getPaint().clearShadowLayer();

        if (isHorizontal) {
            // The gradient is rebuilt on every draw so that it matches the current width or
            // height.
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, mColors, null, Shader.TileMode.REPEAT));
        } else {
            getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), mColors, null, Shader.TileMode.REPEAT));
        }
        super.onDraw(canvas);
    }

    public void setColors(int[] colors) {
        // The array is copied so that later changes by the caller do not alter the drawing.
        // LinearGradient needs at least two colours.
        this.mColors = colors.clone();
        invalidate();
    }
}
