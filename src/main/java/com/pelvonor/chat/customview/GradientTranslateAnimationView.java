/*
 * Paints an animated multi-colour gradient that slides endlessly along one axis behind the
 * children of a FrameLayout. The gradient is clipped to rounded corners and can also be faded by
 * an alpha ramp. buildCache renders up to three bitmaps from the current size and settings: a
 * double-length gradient strip, a rounded-rectangle mask and a fade mask. onDraw shifts the strip
 * by a fraction of the view size taken from a looping animator, then applies each mask with DST_IN
 * inside a saved layer. The animator runs only while the view is attached, and each setter that
 * changes the look rebuilds the caches.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class GradientTranslateAnimationView extends FrameLayout {
    /**
     * Gradient stops; the first and last colours must match so the two copies in the strip join
     * without a visible seam.
     */
    private int[] colors;
    private float[] indexes;
    private int height;
    private int width;
    private Bitmap cache;
    private Bitmap radiusCache;
    private Bitmap fadingCache;
    private Paint cachePaint;
    private Paint paint;
    private ValueAnimator animator;
    private float animatorValue;
    private boolean isAttachedToWindow;
    private PorterDuffXfermode porterDuffXfermode;
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Time for one full slide across the view, in milliseconds; the slide repeats without end.
     */
    private long duration = 2400;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private Orientation fadingOrientation = Orientation.VERTICAL;
    private int[] fadingColors;
    private float[] fadingIndexes;

    public GradientTranslateAnimationView(Context context) {
        this(context, null);
    }

    public GradientTranslateAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTranslateAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // FrameLayout skips onDraw by default; this turns it on so the gradient gets painted.
        setWillNotDraw(false);
        cachePaint = new Paint();
        cachePaint.setAntiAlias(true);
        cachePaint.setColor(Color.RED);
        paint = new Paint();
        paint.setAntiAlias(true);
        // DST_IN keeps the gradient already drawn only where a mask has alpha, scaled by that
        // alpha; the mask's colour channels are ignored.
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        setColors(new int[]{0xFF00FF8F, 0xFF4781FF, 0xFFFE00FF, 0xFFFF5800, 0xFFFFDD00, 0xFF00FF8F});
        // The corner radius defaults to 8 dp. Both calls here rebuild the caches, which does
        // nothing until the view has a size.
        setRadius(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        stopAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        buildCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cache != null) {
            // The masks are applied inside an off-screen layer so that DST_IN cuts only the
            // gradient, not what the parent drew underneath.
            int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            paint.setXfermode(null);

            if (orientation == Orientation.HORIZONTAL) {
                // animatorValue runs from 0 to 1, so the strip moves left by up to one view width;
                // at 1 the second copy sits exactly where the first began, which hides the
                // restart. Example: a 300 px wide view at 0.5 draws the strip from x -150.
                canvas.drawBitmap(cache, -width * animatorValue, 0, paint);
            } else {
                canvas.drawBitmap(cache, 0, -height * animatorValue, paint);
            }

            if (radiusCache != null) {
                paint.setXfermode(porterDuffXfermode);
                canvas.drawBitmap(radiusCache, 0, 0, paint);
            }

            if (fadingCache != null) {
                paint.setXfermode(porterDuffXfermode);
                canvas.drawBitmap(fadingCache, 0, 0, paint);
            }

            canvas.restoreToCount(count);
        }
    }

    private void startAnimation() {
        stopAnimation();
        if (isAttachedToWindow) {
            // Rebuilt on every start so that it picks up the current duration; its only job is to
            // drive animatorValue and trigger redraws.
            animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> {
                animatorValue = (float) animation.getAnimatedValue();
                invalidate();
            });

            animator.start();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void buildCache() {
        // Before the first layout the size is zero, so setters called early only store their
        // values and the first onSizeChanged builds everything.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Shader shader = null;
        if (orientation == Orientation.HORIZONTAL) {
            shader = new LinearGradient(0, 0, mBitmap.getWidth(), 0, colors, indexes, Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(0, 0, 0, mBitmap.getHeight(), colors, indexes, Shader.TileMode.CLAMP);
        }

        Canvas canvas = new Canvas(mBitmap);
        cachePaint.setShader(shader);
        canvas.drawPaint(cachePaint);

        // Two copies of the gradient placed end to end give the strip the double length the
        // sliding draw needs.
        if (orientation == Orientation.HORIZONTAL) {
            cache = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(cache);
            bitmapCanvas.drawBitmap(mBitmap, 0, 0, null);
            bitmapCanvas.drawBitmap(mBitmap, width, 0, null);
            mBitmap.recycle();
        } else {
            cache = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(cache);
            bitmapCanvas.drawBitmap(mBitmap, 0, 0, null);
            bitmapCanvas.drawBitmap(mBitmap, 0, height, null);
            mBitmap.recycle();
        }


        if (bottomLeftRadius != 0 || bottomRightRadius != 0 || topRightRadius != 0 || topLeftRadius != 0) {
            // Each radius is capped at half the shorter side so opposite corners cannot overlap.
            // Example: a 100 by 40 view caps a 30 px radius at 20.
            float maxRadius = Math.min(width, height) / 2F;
            float realTopLeftRadius = topLeftRadius > maxRadius ? maxRadius : topLeftRadius;
            float realTopRightRadius = topRightRadius > maxRadius ? maxRadius : topRightRadius;
            float realBottomRightRadius = bottomRightRadius > maxRadius ? maxRadius : bottomRightRadius;
            float realBottomLeftRadius = bottomLeftRadius > maxRadius ? maxRadius : bottomLeftRadius;
            radiusCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(radiusCache);
            // Traces the rounded outline from the top edge around each corner and fills it with
            // the plain paint colour, giving a mask that is opaque inside and transparent at the
            // corners.
            Path path = new Path();
            path.moveTo(realTopLeftRadius, 0);
            path.lineTo(width - realTopRightRadius, 0);
            path.arcTo(new RectF(width - realTopRightRadius * 2, 0, width, realTopRightRadius * 2), 270, 90);
            path.lineTo(width, height - realBottomRightRadius);
            path.arcTo(new RectF(width - realBottomRightRadius * 2, height - realBottomRightRadius * 2, width, height), 0, 90);
            path.lineTo(realBottomLeftRadius, height);
            path.arcTo(new RectF(0, height - realBottomLeftRadius * 2, realBottomLeftRadius * 2, height), 90, 90);
            path.lineTo(0, realTopLeftRadius);
            path.arcTo(new RectF(0, 0, realTopLeftRadius * 2, realTopLeftRadius * 2), 180, 270);
            path.close();
            cachePaint.setShader(null);
            newCanvas.drawPath(path, cachePaint);
        } else {
            // When all radii are zero there is no mask, so the gradient keeps square corners.
            radiusCache = null;
        }


        // The fade mask needs both arrays; until setFading is called it stays absent and the
        // gradient is drawn at full alpha.
        if (fadingColors != null && fadingIndexes != null) {
            fadingCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (fadingOrientation == Orientation.HORIZONTAL) {
                shader = new LinearGradient(0, 0, fadingCache.getWidth(), 0, fadingColors, fadingIndexes, Shader.TileMode.CLAMP);
            } else {
                shader = new LinearGradient(0, 0, 0, fadingCache.getHeight(), fadingColors, fadingIndexes, Shader.TileMode.CLAMP);
            }
            cachePaint.setShader(shader);
            new Canvas(fadingCache).drawPaint(cachePaint);
        } else {
            fadingCache = null;
        }
    }

    public void setColors(int[] colors) {
        // A null array, fewer than three colours, or first and last colours that differ all throw
        // here.
        if (colors == null || colors.length < 3 || colors[0] != colors[colors.length - 1]) {
            throw new RuntimeException("参数错误, 颜色数组长度必须大于等于3且数组第一个元素必须等于数组最后一个元素");
        }
        this.colors = colors;

        indexes = new float[colors.length];
        // Example: six colours give stops 0, 0.2, 0.4, 0.6, 0.8 and 1; the last stop is then set
        // to exactly 1 so rounding in i * cell cannot leave it short.
        float cell = 1.0F / (colors.length - 1);
        for (int i = 0, l = colors.length; i < l; i++) {
            indexes[i] = i * cell;
        }
        indexes[colors.length - 1] = 1.0F;

        buildCache();
    }

    /**
     * The new duration takes effect at once only when the view is attached; otherwise the next
     * attach uses it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        startAnimation();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        buildCache();
    }

    public void setRadius(float radius) {
        setRadius(radius, radius, radius, radius);
    }

    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        buildCache();
    }

    /**
     * Each alpha from 0 to 1 becomes a red colour with that alpha, truncated to an int, so 0.5
     * gives 127. alphas and indexes serve as gradient colours and stops, so the two arrays need
     * the same length.
     */
    public void setFading(Orientation orientation, float[] alphas, float[] indexes) {
        fadingOrientation = orientation;
        fadingColors = new int[alphas.length];
        for (int i = 0; i < fadingColors.length; i++) {
            fadingColors[i] = Color.argb((int) (alphas[i] * 255), 255, 0, 0);
        }
        fadingIndexes = indexes;
        buildCache();
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }
}
