/*
 * Rotates through a list of performance entries in one slot. startAnimationList() copies the list
 * and calls next(), which shows the current entry's text, name and image and plays a slide-in
 * animation. next() also posts a delayed message that MyHandler turns into the next call, so
 * entries cycle every 3000 ms and wrap back to the first. stopAnimation() empties the list and
 * removes pending messages, and its final next() then blanks the fields. Rotate3dAnimation does
 * the slide by translating a Camera matrix by the view height.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.widget.CustomBaseViewRelative;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomPerformanceVerticalScrollTextView extends CustomBaseViewRelative {

    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    /**
     * Delay in milliseconds before the next entry; at 3000 ms it is longer than the 1200 ms slide,
     * so each slide finishes first.
     */
    private static final int MESSAGE_WHAT_DELAYED = 3000;

    /**
     * Index of the entry next() shows next; it wraps to 0 past the end.
     */
    private int mStart;
    private Rotate3dAnimation mInUp;
    private Rotate3dAnimation mOutUp;
    private MyHandler mMyHandler;
    private TextView mContent, mName;
    private SimpleDraweeView mImage;
    private List<SkillList.SkillListBean> mList = new ArrayList<SkillList.SkillListBean>();

    public RoomPerformanceVerticalScrollTextView(Context context) {
        super(context);
    }

    public RoomPerformanceVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mMyHandler = new MyHandler(this);
        mContent = (TextView) findViewById(R.id.performance_content);
        mName = (TextView) findViewById(R.id.performance_name);
        mImage = (SimpleDraweeView) findViewById(R.id.performance_image);
    }

    private void init() {
        // Animations are created lazily and once, then reused for every entry.
        if (mInUp == null)
            mInUp = createAnim(true, true);
        if (mOutUp == null)
            mOutUp = createAnim(false, true);
    }

    private Rotate3dAnimation createAnim(boolean turnIn, boolean turnUp) {
        Rotate3dAnimation rotation = new Rotate3dAnimation(turnIn, turnUp);
        rotation.setDuration(1200);
        // The transform is not kept after the animation ends; for the slide-in the final offset is
        // zero anyway.
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    /**
     * @param list 准备添加的滚动信息
     */
    public void startAnimationList(List<SkillList.SkillListBean> list) {
        // The entries go into this view's own list, so later changes to the caller's list don't
        // affect the rotation.
        mList.clear();
        mList.addAll(list);
        init();
        // Removing pending messages first keeps a restart from running two rotation chains at
        // once.
        mMyHandler.removeCallbacksAndMessages(null);
        mStart = 0;
        next();
    }

    public void stopAnimation() {
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
        }
        if (mMyHandler != null)
            mMyHandler.removeCallbacksAndMessages(null);
        // With the list now empty, next() clears the text and image instead of scheduling more.
        next();
    }

    /**
     * 下一个动画
     */
    private void next() {
        if (!mList.isEmpty()) {
            // Wraps around: with 3 entries the order is 0, 1, 2, then mStart reaches 3 and resets
            // to 0.
            if (mStart >= mList.size())
                mStart = 0;
            mContent.setText(mList.get(mStart).getContent());
            mName.setText(String.format(getContext().getResources().getString(R.string.setting_performance_number), mList.get(mStart).getGift_name()));
            mImage.setImageURI(OtherUtils.getFileUrl(mList.get(mStart).getGift_filename()));
            startAnimation(mInUp);
            // Each shown entry schedules the next, so the chain continues for as long as the list
            // is non-empty.
            mMyHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, MESSAGE_WHAT_DELAYED);
            mStart++;
        } else {
            mContent.setText("");
            mName.setText("");
            mImage.setImageDrawable(null);
        }
    }

    /**
     * Slides the view vertically through a Camera transform.
     */
    class Rotate3dAnimation extends Animation {
        private Camera mCamera;
        private final boolean mTurnIn;
        private final boolean mTurnUp;
        private float mCenterX;
        private float mCenterY;

        /**
         * @param turnIn 为true时，从无到有 为false时，从有到无
         * @param turnUp 为true时，向上翻转 为false时，向下翻转
         */
        public Rotate3dAnimation(boolean turnIn, boolean turnUp) {
            mTurnIn = turnIn;
            mTurnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            // getHeight() and getWidth() resolve to the enclosing view, so these are its full
            // size, not half.
            mCenterY = getHeight();
            mCenterX = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            final int derection = mTurnUp ? 1 : -1;

            final Matrix matrix = t.getMatrix();

            camera.save();
            // Slide-in moves the offset from -height to 0, slide-out from 0 to height, and turnUp
            // false flips the sign; with height 60 a slide-in at t = 0.5 is offset -30.
            if (mTurnIn)
                camera.translate(0.0F, derection * mCenterY * (interpolatedTime - 1.0F), 0.0F);
            else
                camera.translate(0.0F, derection * mCenterY * (interpolatedTime), 0.0F);
            camera.getMatrix(matrix);
            camera.restore();
            // Pivots the camera matrix about (centerX, centerY), the view's bottom-right corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_vertical_scroll_performance;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the rotation chain and any running slide when the view leaves the window.
        super.onDetachedFromWindow();
        if (mMyHandler != null)
            mMyHandler.removeCallbacksAndMessages(null);

        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets a detached view be collected even while a delayed message is
         * still pending.
         */
        private final WeakReference<RoomPerformanceVerticalScrollTextView> mPerformanceView;

        public MyHandler(RoomPerformanceVerticalScrollTextView performanceView) {
            mPerformanceView = new WeakReference<RoomPerformanceVerticalScrollTextView>(performanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomPerformanceVerticalScrollTextView PerformanceView = mPerformanceView.get();
            // A message for a view that has already been collected is ignored.
            if (PerformanceView == null)
                return;
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    PerformanceView.next();
                    break;
            }
        }
    }
}
