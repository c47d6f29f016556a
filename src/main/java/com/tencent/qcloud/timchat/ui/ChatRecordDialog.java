/*
 * Shows a bottom-anchored dialog with a hold-to-record button that drives a voice recording on an
 * LKChatView. Touch down tells the chat view to start, starts a chain of one-second timers that
 * update the seconds label and the tick listener, and switches to the recording layout. Dragging
 * out of the button's bounds turns the display red, and release either cancels or ends the
 * recording depending on where the finger lifts, then dismisses. Reaching 30 on the counter ends
 * the recording by itself. setChatView must be called before the first touch, because every
 * recording path calls the chat view.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.im.IInterface.LKChatView;

import java.util.Timer;
import java.util.TimerTask;

public class ChatRecordDialog extends AppCompatDialog {

    public TextView mTvRecordingTime;
    public ConstraintLayout mClRecording;

    /**
     * Holds the timer for the tick that is currently pending; startTime replaces it on every tick.
     */
    private Timer mTimer;
    private TimerTask mMTimerTask;
    /**
     * Seconds value shown on the label and passed to the listener; only the timer ticks increase
     * it.
     */
    private int elapsedTime = 1;
    private OnChronometerTickListener mListener;

    public SimpleDraweeView mSdvRecord;
    public ImageView mIvRecord;
    public TextView mTvDesc;
    public TextView mTvRecordDesc;
    private LinearLayout mLlRecordingContainer;

    //正在录音
    private boolean isHoldVoiceBtn;
    private LKChatView chatView;
    /**
     * Resource id of the image last set by selectedBG; it is 0 until selectedBG first runs, so the
     * first move always rebuilds the controller.
     */
    private int drawableRecord;

    /**
     * Window attributes are set before the layout is inflated, and views are looked up only after
     * setContentView, since findViewById searches the inflated layout.
     */
    public ChatRecordDialog(@NonNull Context context) {
        super(context);
        setWindowAttributes();
        setContentView(R.layout.dialog_chat_record);
        initView();
    }

    private void initView() {
        mTvRecordingTime = findViewById(R.id.tv_recording_time);
        mSdvRecord = findViewById(R.id.sdv_record);
        mIvRecord = findViewById(R.id.iv_record);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvRecordDesc = findViewById(R.id.tv_record_desc);
        mClRecording = findViewById(R.id.cl_recording);
        mLlRecordingContainer = findViewById(R.id.ll_recording_container);
        // A tap on the holder view closes the dialog without telling the chat view anything.
        findViewById(R.id.view_holder).setOnClickListener(v -> dismiss());

        //动画
        Uri imageUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.chat_record_violet)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true)
                .setOldController(mSdvRecord.getController())
                .build();
        mSdvRecord.setController(controller);

        //录音模块
        mIvRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isHoldVoiceBtn = true;
                    updateVoiceView();
                    break;
                case MotionEvent.ACTION_MOVE:{
                    isHoldVoiceBtn = false;
                    selectedBG(isCancelled(v, event));
                    break;
                }
                case MotionEvent.ACTION_UP:
                    isHoldVoiceBtn = false;
                    updateVoiceView();
                    cancelSendVoice(isCancelled(v, event));
                    break;
            }
            // Returning true consumes the whole gesture, so MOVE and UP events keep reaching this
            // listener.
            return true;
        });
    }

    /**
     * 判断是否取消状态
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Only leaving sideways or moving more than 50 px above the top edge counts; moving below
        // the button does not. Example: a view at x=100, width 200, top y=500 gives a cancel for
        // raw x 350 (above 300) or raw y 440 (below 450).
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 50) {
            return true;
        }
        return false;
    }

    private void updateVoiceView() {
        if (isHoldVoiceBtn) {
            //说话状态
            chatView.startSendVoice();
            startTime();
            mIvRecord.setAlpha(0.5f);
            //隐藏
            mTvDesc.setVisibility(View.INVISIBLE);
            mLlRecordingContainer.setVisibility(View.VISIBLE);
        } else {
            mIvRecord.setAlpha(1f);
        }
    }

    private void startTime() {
        Timer timer = new Timer();
        mMTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The one-shot timer's thread ends once this run returns.
                timer.cancel();
                // Each run schedules a fresh one-shot task through startTime, so the count goes up
                // once per second until it reaches 30 or the current timer is cancelled. Because
                // elapsedTime starts at 1, the first tick shows 2, and the 29th tick, about 29
                // seconds after touch down, reaches 30.
                elapsedTime++;

                // The task runs on the timer's background thread, so the label and listener
                // updates are posted to the UI thread.
                mTvRecordingTime.post(() -> {
                    if (mListener != null) {
                        mListener.onChronometerTick(elapsedTime);
                    }
                    mTvRecordingTime.setText(String.format("%s”", elapsedTime));
                });

                if (elapsedTime >= 30) {
                    mTvRecordingTime.post(() -> {
                        // Ends the recording without waiting for touch up, and it is posted so it
                        // runs on the UI thread.
                        chatView.endSendVoice();
                        dismiss();
                    });
                } else {
                    startTime();
                }
            }
        };
        timer.schedule(mMTimerTask, 1000);
        mTimer = timer;
    }

    /**
     * 是否被选中
     *
     * @param isSelected 是否选中
     */
    private void selectedBG(boolean isSelected) {
        // Selected means the finger is in the cancel zone: white text, a static icon and a red
        // background instead of the violet animation on white.
        mTvRecordingTime.setTextColor(getContext().getResources().getColor(isSelected ? R.color.white : R.color.record_voice_c));
        int drawable = isSelected ? R.drawable.icon_record : R.drawable.chat_record_violet;

        // Skips rebuilding the Fresco controller on repeated MOVE events when the image has not
        // changed.
        if (drawableRecord != drawable) {
            drawableRecord = drawable;
            Uri imageUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(drawable)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(mSdvRecord.getController())
                    .build();
            mSdvRecord.setController(controller);
        }

        mClRecording.setBackgroundResource(isSelected ? R.drawable.record_red_bg : R.drawable.record_white_bg);
    }

    /**
     * @param isCancel 是否取消
     */
    private void cancelSendVoice(boolean isCancel) {
        if (isCancel) {
            // The timer is cancelled before the chat view is told to cancel or end the recording.
            // mTimer always holds the most recently scheduled timer, so cancelling it stops the
            // chain and ends its thread. This assumes ACTION_DOWN has already created it.
            mTimer.cancel();
            chatView.cancelSendVoice();
        } else {
            mTimer.cancel();
            chatView.endSendVoice();
        }
        // Both outcomes close the dialog, so each press-and-release records at most once per
        // dialog.
        dismiss();
    }

    public void setChatView(LKChatView chatView) {
        this.chatView = chatView;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener chronometerTickListener) {
        mListener = chronometerTickListener;
    }

    /**
     * Receives each new elapsedTime value on the UI thread, from 2 up to 30.
     */
    public interface OnChronometerTickListener {
        void onChronometerTick(int time);
    }

    /**
     * 设置dialog窗口属性。
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        //透明背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, combined with bottom gravity, make the dialog sit as a
        // sheet along the screen's bottom edge.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.beautyDialogAnim);
        //降低背景
        window.setDimAmount(0.4f);
    }
}
