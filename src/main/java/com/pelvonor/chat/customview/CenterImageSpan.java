/*
 * An image span that centres its drawable on the text line's vertical midpoint and opens a web
 * page when clicked. getSize widens the line's font metrics so the drawable fits around the font's
 * midpoint, and draw moves the canvas so the image's centre lands on that same midpoint. onClick
 * opens params' "link" in MyWebView; params is set only by the four-argument constructor. The
 * drawable is cached through a weak reference.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.webview.MyWebView;

import java.lang.ref.WeakReference;

//文字中垂直居中显示的图片
public class CenterImageSpan extends ClickableImageSpan {
    private Context context;
    private JSONObject params;
    private WeakReference<Drawable> mDrawableRef;

    public CenterImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenterImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenterImageSpan(Context context, JSONObject params, Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
        this.context = context;
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        // Both params and its "link" entry must be present; otherwise the click does nothing.
        if (params != null && params.get("link") != null) {
            MyWebView.getInstance().setTitle("图片").setUrl(params.getString("link")).show(context);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.bottom - rect.top;
                // Midpoint example: ascent -40 and descent 10 give fontHeight 50 and centerY -15,
                // so a drawable 60 tall sets ascent to -45 and bottom to 15.
                int centerY = fmPaint.ascent + fontHeight / 2;
                fm.ascent = centerY - drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + drHeight / 2;
                fm.descent = fm.bottom;
            }
            // The width is the bounds' right edge, which equals the drawable's width only when its
            // left bound is 0.
            return rect.right;
        }
        return 0;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Any exception while drawing is printed and the image is skipped for that pass.
        try {
            Drawable b = getCachedDrawable();
            if (b != null) {
                canvas.save();

                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                int fontHeight = fm.descent - fm.ascent;
                int drHeight =   b.getBounds().bottom - b.getBounds().top ;
                // y is the baseline: with y 100, descent 10 and fontHeight 50 the midpoint is 85,
                // so a drawable 60 tall gets its top at 55.
                int transY = y + fm.descent - fontHeight / 2 - drHeight /2 ;

                canvas.translate(x, transY);
                b.draw(canvas);
                canvas.restore();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        // The cache is refilled from getDrawable when it was never set or its drawable has been
        // garbage-collected.
        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
