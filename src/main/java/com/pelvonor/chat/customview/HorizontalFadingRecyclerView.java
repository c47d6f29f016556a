package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal RecyclerView whose left and right halves fade to transparent at the outer edges. A
 * fade is dropped once the list reaches that end.
 */
public class HorizontalFadingRecyclerView extends RecyclerView {

    private static final String TAG = "FadingRecyclerView";
    private int spanPixel = 100;
    private Paint paintTop;
    private Paint paintBottom;
    private int width;
    private int height;
    private boolean scrolledToTop;
    private boolean scrolledToBottom;

    public HorizontalFadingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public HorizontalFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalFadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Initialise the two {@link Paint} objects used on the shading.
     *
     * @param context the view's context.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    private void init(Context context, AttributeSet attrs) {
        paintTop = new Paint();
        paintTop.setAntiAlias(true);
        // DST_IN keeps the already drawn content only where this paint is opaque, so the gradient
        // acts as an alpha mask.
        paintTop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        paintBottom = new Paint();
        paintBottom.setAntiAlias(true);
        paintBottom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    }

    public void setSpanPixel(int spanPixel){
        this.spanPixel = spanPixel;
    }

    /**
     * Overriding this method allows us to get the width and height of the {@link RecyclerView}. With
     * the height and width known, we can setup the shader options. The width is required to initialise
     * the {@link LinearGradient}
     *
     * @param width     the current width of the RecyclerView.
     * @param height    the current height of the RecyclerView.
     * @param oldWidth  the previous width of the RecyclerView.
     * @param oldHeight the previous height of the RecyclerView.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.height = height;
        this.width = width;
        // Set the shader for the left fade out.
        Shader shaderTop = new LinearGradient(0, 0, this.width / 2, 0, new int[]{Color.TRANSPARENT,
                Color.BLACK,Color.BLACK}, new float[]{0, 0.2f, 1},
                Shader.TileMode.CLAMP);

        // Example: at width 1000 the left mask spans 0 to 500. It is transparent at 0 and opaque
        // from 100 (0.2 of the span) on, and CLAMP keeps it opaque past 500.
        paintTop.setShader(shaderTop);

        // Set the shader for the right fade out.
        Shader shaderBottom = new LinearGradient(this.width , 0 , this.width / 2, 0, new int[]{Color.TRANSPARENT,
                Color.BLACK,Color.BLACK}, new float[]{0, 0.2f, 1},
                Shader.TileMode.CLAMP);

        // The right mask mirrors this: transparent at x=1000 and opaque from 900 towards the
        // middle.
        paintBottom.setShader(shaderBottom);

    }
    /**
     * Draws the faded halves over the content, skipping the edge that has been scrolled to.
     */
    @Override
    public void draw(Canvas c) {
        // The offscreen layer limits the DST_IN masks to this view's own pixels; without it they
        // would also erase what lies behind the view. restore() composites the layer back.
        c.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.draw(c);
        if (!scrolledToTop) {
            c.drawRect(0, 0, width / 2, height, paintTop);
        }
        if (!scrolledToBottom) {
            c.drawRect(width / 2, 0 , width, height, paintBottom);
        }
        c.restore();
    }

    /**
     * Overriding this will allow us to know when we've reached the start or end of the list
     * so we can stop drawing the shader.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Flags are recomputed on every scroll and stay false until the first one, so both fades
        // show at first. Each end is checked on its own, so when the content fits and neither
        // direction scrolls, both fades are dropped.
        scrolledToTop = false;
        scrolledToBottom = false;
        if (!canScrollHorizontally(-1)) {
            onScrolledToTop();
        }
        if (!canScrollHorizontally(1)) {
            onScrolledToBottom();
        }
    }

    public void onScrolledToTop() {
        scrolledToTop = true;
        invalidate();
    }

    private void onScrolledToBottom() {
        scrolledToBottom = true;
        invalidate();
    }
}
