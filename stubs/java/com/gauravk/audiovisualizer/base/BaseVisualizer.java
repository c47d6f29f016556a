// Stand-in for audiovisualizer (com.gauravk.audiovisualizer): a view that captures the waveform of
// an audio session with android.media.audiofx.Visualizer into mRawAudioBytes and redraws on each
// capture; subclasses draw it.
package com.gauravk.audiovisualizer.base;

import android.content.Context;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gauravk.audiovisualizer.model.AnimSpeed;
import com.gauravk.audiovisualizer.model.PositionGravity;

public abstract class BaseVisualizer extends View {

    protected byte[] mRawAudioBytes;
    protected Paint mPaint;
    private Visualizer mVisualizer;
    protected float mDensity;
    protected AnimSpeed mAnimSpeed = AnimSpeed.MEDIUM;
    protected PositionGravity mPositionGravity = PositionGravity.BOTTOM;
    protected boolean isVisualizationEnabled = true;

    public BaseVisualizer(Context context) {
        super(context);
        setUp();
    }

    public BaseVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public BaseVisualizer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    /**
     * Reads nothing from the AttributeSet, so the colour is fixed and speed and gravity keep their
     * defaults, unlike the library's visualizers, which take these from their layout attributes.
     */
    private void setUp() {
        mDensity = getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFB84DFF);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(Math.max(1f, 2 * mDensity));
        init();
    }

    /** Called once from the constructor, after mPaint and mDensity are set. */
    protected abstract void init();

    public void setAnimationSpeed(AnimSpeed speed) {
        mAnimSpeed = speed;
    }

    /** Starts capturing the waveform of the given audio session and showing it. */
    public void setAudioSessionId(int audioSessionId) {
        release();
        mVisualizer = new Visualizer(audioSessionId);
        mVisualizer.setEnabled(false);
        int[] captureSizes = Visualizer.getCaptureSizeRange();
        if (captureSizes != null) mVisualizer.setCaptureSize(captureSizes[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mRawAudioBytes = bytes;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
        isVisualizationEnabled = true;
        setVisibility(VISIBLE);
    }

    /** Stops capturing and hides the view. */
    public void hide() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
        }
        isVisualizationEnabled = false;
        setVisibility(INVISIBLE);
    }

    private void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
