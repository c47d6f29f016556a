/*
 * Draws two translucent filled waves, a cosine and a sine, that rise from the bottom edge and
 * drift sideways. The constructor reads height, water level, speed, colour and ratio from
 * attributes, and onLayout turns ratio into a per-pixel phase step. Each onDraw advances both
 * phases, rebuilds the paths and posts the next frame 16 ms later, so the animation keeps running
 * while the view is drawn.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.reflect.Field;

public class WaveView extends View {
    // 波形高度
    private int waveHeight = OtherUtils.dpToPx(16);
    // 水面高度
    private int waterHeight = OtherUtils.dpToPx(188);
    // y = Asin(wx+b)+h ，这个正弦波公式中的 w 值
    private float ratio = 2f;
    private float range;
    // y = Asin(wx+b)+h ，这个正弦波公式中的 b 值 (波的起始X坐标)
    private float start;
    //余弦波向左偏移的X坐标
    private float cosStart;
    // 这个是波移动的 速度，即每次偏移x的大小
    private float speed = 0.06f;
    // 这个是 cosStart的相对速度
    private float cosSpeed;
    // 波的颜色
    private int color = 0x33FFFFFF;
    private Paint paint;
    private Path path1, path2;

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);

        // Attributes are read by position in the WaveView styleable: 4 is wave height, 2 water
        // height, 1 speed, 3 colour and 0 ratio; when absent, speed defaults to 0.1 and ratio to
        // 2.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        //如果没有在xml或者代码中指定属性值,就采用现有的默认值
        setWaveHeight(ta.getDimensionPixelSize(4,waveHeight));
        setWaterHeight(ta.getDimensionPixelSize(2,waterHeight));
        setSpeed(ta.getFloat(1,0.1f));
        setColor(ta.getColor(3,color));
        setRatio(ta.getFloat(0,2.0f));
        // 释放对象
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        path1 = new Path();
        path2 = new Path();
    }

    public WaveView(Context context){
        this(context, null);
    }

    public WaveView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Phase step per pixel, so the full width spans ratio times pi radians; with the default
        // ratio of 2, one whole wave period fits the width.
        range = (float) (Math.PI * ratio / (right - left));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path1.reset();
        path2.reset();

        path1.moveTo(0, getHeight());
        path2.moveTo(0, getHeight());

        // start 为波形的相位偏移，每帧递减使波形移动
        start -= speed;
        // The cosine wave moves at 0.6 of the sine speed, so the two shapes drift apart and their
        // overlap keeps changing.
        cosStart -= cosSpeed;
        // 同步绘制一条余弦线和一条正弦线
        for (int x = 0; x <= getWidth(); x++) {
            // Each wave swings by waveHeight around its own baseline; the sine reaches up to
            // height minus waterHeight, and the cosine sits one waveHeight lower.
            path1.lineTo(x, (float) (waveHeight * Math.cos(x * range + cosStart) + waveHeight * 2 + getHeight() - waterHeight));
            path2.lineTo(x, (float) (waveHeight * Math.sin(x * range + start) + waveHeight + getHeight() - waterHeight));
        }

        // Closing down to the bottom-right corner turns each line into a region filled with the
        // paint.
        path1.lineTo(getWidth(), getHeight());
        path2.lineTo(getWidth(), getHeight());
        path1.close();
        path2.close();

        paint.setColor(color);
        canvas.drawPath(path1, paint);
        canvas.drawPath(path2, paint);
        // 延迟
        postInvalidateDelayed(16);
    }

    /**
     * 设置波的速度
     * @param speed
     */
    public void setSpeed(float speed) {
        if (speed < 0f)
            speed = 0.0f;
        else if (speed > 1f)
            speed = 1.0f;

        // Speed is clamped to 0-1 and scaled to radians per frame, so 0.1 becomes 0.06 and 1
        // becomes 0.6.
        this.speed = 10 * speed * 0.06f;
        this.cosSpeed = this.speed * 0.6f;
    }

    /**
     * 设置波的颜色
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 设置波的高度
     * @param waveHeight
     */
    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    /**
     * 设置水面高度
     * @param waterHeight
     */
    public void setWaterHeight(int waterHeight) {
        this.waterHeight = waterHeight;
    }

    /**
     * 设置波的比例
     * @param ratio
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * 通过反射获取 GradientDrawable 四个角的圆角半径
     */
    private float[] getCornerRadii(GradientDrawable drawable) throws Exception {
        // Reads the drawable's internal state object and then its radius array by reflection;
        // getDeclaredField throws if either field is missing on the running platform.
        Field mGradientStateField = drawable.getClass().getDeclaredField("mGradientState");
        mGradientStateField.setAccessible(true);
        Object mGradientState = mGradientStateField.get(drawable);
        Field mRadiusArrayField = mGradientState.getClass().getDeclaredField("mRadiusArray");
        mRadiusArrayField.setAccessible(true);
        return (float[])mRadiusArrayField.get(mGradientState);
    }

}
