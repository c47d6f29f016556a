/*
 * Image span that draws a text label centered over its own image. getSize stores the span width,
 * and draw first paints the image through CenterImageSpan, then paints the label set by setText
 * using that width, the left offset and the line's font metrics. setText must be called before the
 * span is drawn, because draw passes the stored text straight to drawText.
 */
package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.CenterImageSpan;

public class ImageTextSpan extends CenterImageSpan {

    /**
     * Width returned by the last getSize call; draw depends on layout having measured the span
     * first.
     */
    private int size;
    private String text;
    private float textSize;
    private int color;
    /**
     * Offset added to the width before halving, which moves the label's center right by half of
     * it.
     */
    private int left;

    public ImageTextSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public ImageTextSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public ImageTextSpan(Context context, JSONObject jsonObject, Drawable d, int verticalAlignment) {
        super(context, jsonObject, d, verticalAlignment);
    }

    public void setText(String text, float textSize,int color,int left){
        this.text=text;
        this.textSize=textSize;
        this.color=color;
        this.left=left;
    }

    @Override
    public void draw ( Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                       int bottom, Paint paint )
    {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        // Read before the text size changes, so these are the line's own metrics rather than the
        // label's.
        Paint.FontMetricsInt lineFm = paint.getFontMetricsInt();
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // CENTER alignment makes Textx the middle of the label rather than its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // With x 10, left 0 and a 40 px wide span the label is centered at 30, the middle of the
        // image.
        float Textx=x+(float) (left+size)/2;
        // Baseline that centers the text on the image, whose middle CenterImageSpan puts at y +
        // (ascent + descent) / 2 of the line's font; with y 100, line ascent -30 and descent 10,
        // and text ascent -20 and descent 6 it is 100 - 10 + 7 = 97.
        float Texty=y+(lineFm.ascent+lineFm.descent)/2.0f-(fm.ascent+fm.descent)/2.0f;

        canvas.drawText(this.text,Textx,Texty,paint);
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm){
        // Kept so that draw can center the label on the measured width.
        size=super.getSize(paint, text, start, end, fm);
        return size;
    }
}
