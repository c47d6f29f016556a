// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget): a layer on which
// comment views ("bullets") fly from the right edge to the left one, each on the first lane that
// has room, and are removed once gone past. The app drives it through its DanmuControl:
// addDanmaku(View) for each bullet, release() at the end.
package master.flame.danmaku.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DanmakuView extends FrameLayout {

    /** Speed of a bullet, in dp per second. */
    private static final float SPEED_DP = 90f;

    private final LinkedList<View> mWaiting = new LinkedList<>();
    private final List<ValueAnimator> mRunning = new ArrayList<>();
    // For each lane, the bullet that entered last (null when the lane is free).
    private View[] mLaneTails = new View[0];

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
    }

    /** Queues one bullet; it starts as soon as a lane has room. */
    public void addDanmaku(View item) {
        mWaiting.add(item);
        launchWaiting();
    }

    /** Stops and removes every bullet, flying or waiting. */
    public void release() {
        mWaiting.clear();
        for (ValueAnimator animator : new ArrayList<>(mRunning)) {
            animator.cancel();
        }
        mRunning.clear();
        removeAllViews();
        mLaneTails = new View[0];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                launchWaiting();
            }
        });
    }

    private void launchWaiting() {
        if (getWidth() == 0 || getHeight() == 0) return;
        while (!mWaiting.isEmpty()) {
            View item = mWaiting.peek();
            if (item.getMeasuredHeight() == 0) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int laneHeight = Math.max(1, item.getMeasuredHeight());
            int lanes = Math.max(1, getHeight() / laneHeight);
            if (mLaneTails.length != lanes) {
                View[] tails = new View[lanes];
                System.arraycopy(mLaneTails, 0, tails, 0, Math.min(lanes, mLaneTails.length));
                mLaneTails = tails;
            }
            int lane = freeLane();
            if (lane < 0) return;
            mWaiting.poll();
            fly(item, lane, laneHeight);
        }
    }

    private int freeLane() {
        for (int i = 0; i < mLaneTails.length; i++) {
            View tail = mLaneTails[i];
            // A lane has room once its last bullet has fully entered, with a small gap.
            if (tail == null || tail.getParent() != this
                    || tail.getTranslationX() + tail.getMeasuredWidth() + dp(16) < getWidth()) {
                return i;
            }
        }
        return -1;
    }

    private void fly(final View item, final int lane, int laneHeight) {
        if (item.getParent() instanceof ViewGroup) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = lane * laneHeight;
        addView(item, lp);
        mLaneTails[lane] = item;
        final int itemWidth = item.getMeasuredWidth();
        final float start = getWidth();
        final float end = -itemWidth;
        item.setTranslationX(start);
        float distanceDp = (start - end) / getResources().getDisplayMetrics().density;
        final ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration((long) (distanceDp / SPEED_DP * 1000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setTranslationX((Float) animation.getAnimatedValue());
                if (!mWaiting.isEmpty()) launchWaiting();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(animator);
                removeView(item);
                if (lane < mLaneTails.length && mLaneTails[lane] == item) mLaneTails[lane] = null;
                launchWaiting();
            }
        });
        mRunning.add(animator);
        animator.start();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
