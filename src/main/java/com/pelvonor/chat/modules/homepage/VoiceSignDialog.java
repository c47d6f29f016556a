/*
 * A bottom-sheet dialog that records, plays back, deletes and saves a user's voice signature. The
 * center button records when there is no signature or a recording is running, and toggles playback
 * otherwise. While recording, an AAC file goes to external storage, a Timer counts the duration in
 * whole seconds, and a ring fills over the maximum duration. When recording ends, clips under five
 * seconds are discarded. Saving uploads the file, then sends the returned file name and duration
 * to an edit endpoint. Deleting removes a local file or calls a delete endpoint. The methods share
 * the voiceSign, mediaRecorder, mediaPlayer, playing and recording fields, and the buttons'
 * resting translations mark their hidden positions.
 */
package com.pelvonor.chat.modules.homepage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceSignDialog extends AppCompatDialog {
    /**
     * Animated local resource shown in the icon while a new MediaPlayer is still preparing.
     */
    private static final Uri LOADING_ANIMATION_URI = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(String.valueOf(R.drawable.loading_white_8s)).build();
    /**
     * Animated local resource shown in the icon while audio is actually playing.
     */
    private static final Uri PLAY_ANIMATION_URI = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
            .path(String.valueOf(R.drawable.playing_voice_sign_anim)).build();
    private View playOrRecordButton;
    private SimpleDraweeView iconView;
    private TextView hintView;
    private TextView voiceSignDurationView;
    private View deleteButton;
    private View saveButton;
    /**
     * Translation read from the layout in initView and used as the save button's hidden position,
     * with 0 as shown. Playback code compares the current translation with this value to decide
     * whether the save button should stay visible.
     */
    private float saveButtonTx;
    private float deleteButtonTx;

    private boolean playing;
    private boolean recording;
    /**
     * Runs off the UI thread and adds one second to the recorded duration per tick; it is
     * recreated for each recording.
     */
    private Timer recordTimer;
    private AnnulusProgressBar recordProgressBar;

    private VoiceSign voiceSign;
    /**
     * Used both as the MediaRecorder limit and as the progress ring's animation length, so the
     * ring is full exactly when recording is cut off.
     */
    private int voiceSignMaxDuration = 60 * 1000; //最长录制时长60秒
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private OnSuccessListener onSuccessListener;
    /**
     * Field initializers run after the super constructor, so getContext() is already usable here.
     */
    private CharSequence clickPlayReviewingText = new SpannableString(getContext().getString(R.string.under_review));

    public VoiceSignDialog(Context context) {
        super(context, 0);
        ((SpannableString) clickPlayReviewingText).setSpan(new ForegroundColorSpan(0xffff4d81), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setWindowAttributes();
        setContentView(R.layout.dialog_voice_sign);
        initView();
    }

    /**
     * Both buttons snap back to their hidden positions on every show. Only the delete button
     * slides in, 200 ms later, and only for an existing signature, so the save button never
     * appears on open.
     */
    public void show(VoiceSign currentVoiceSign) {
        this.voiceSign = currentVoiceSign;
        updateUI(false);
        saveButton.setTranslationX(saveButtonTx);
        // Cancels any slide still running from an earlier updateUI so it cannot overwrite the
        // reset position.
        deleteButton.animate().cancel();
        deleteButton.setTranslationX(deleteButtonTx);
        if (this.voiceSign != null) {
            deleteButton.postDelayed(() -> deleteButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start(), 200);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // recordComplete runs even when nothing is recording; it releases a live recorder and also
        // refreshes the UI and restores cancelability.
        recordComplete();
        stopMediaPlayer();
        // An unsaved local recording is thrown away on close. A saved one has a server path by
        // now, so its file was already removed in saveVoiceSign.
        if (voiceSign != null && voiceSign.path.startsWith("file://")) {
            try {
                new File(voiceSign.path.replaceAll("file://", "")).delete();
            } catch (Exception e) {}
        }
        this.voiceSign = null;
        super.dismiss();
    }

    private void initView() {
        voiceSignDurationView = (TextView) findViewById(R.id.voiceSignDuration);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        voiceSignDurationView.setTypeface(typeface);

        playOrRecordButton = findViewById(R.id.playOrRecordButton);
        // Scales the button up on press and back down 100 ms after release. Returning false leaves
        // the event unconsumed so the click listener below still fires.
        playOrRecordButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(1).setInterpolator(new DecelerateInterpolator()).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.postDelayed(() -> v.animate().scaleX(1).scaleY(1).setDuration(100).setInterpolator(new AccelerateInterpolator()).start(), 100);
                    break;
            }
            return false;
        });
        playOrRecordButton.setOnClickListener(v -> {
            // While recording, the click goes to recordVoiceSign, which then stops instead of
            // starting a new recording.
            if (voiceSign == null || recording) {
                recordVoiceSign();
                return;
            }
            playVoiceSign();
        });
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        hintView = (TextView) findViewById(R.id.hint);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> {
            saveVoiceSign();
        });
        saveButtonTx = saveButton.getTranslationX();
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> {
            deleteVoiceSign();
        });
        deleteButtonTx = deleteButton.getTranslationX();
        recordProgressBar = (AnnulusProgressBar) findViewById(R.id.recordProgress);
    }

    /**
     * Shows one of two states. With no signature: empty icon, "0s", the record hint, and both
     * buttons slid back. With a signature: whole seconds (12500 ms shows "12s"), a hint that
     * depends on review status, the play icon, and the delete button slid in. A false
     * showSaveButton leaves the save button where it is rather than hiding it.
     */
    private void updateUI(boolean showSaveButton) {
        if (voiceSign == null) {
            iconView.setController(null);
            iconView.setImageBitmap(null);
            voiceSignDurationView.setText(String.format("%1$ss", "0"));
            hintView.setText(R.string.click_record);
            deleteButton.animate().translationX(deleteButtonTx).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            saveButton.animate().translationX(saveButtonTx).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            recordProgressBar.setVisibility(View.GONE);
        } else {
            voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(voiceSign.duration / 1000)));
            // Status 1 is the value saveVoiceSign assigns after a successful save, and it selects
            // the colored under-review hint.
            if (voiceSign.status == 1) {
                hintView.setText(clickPlayReviewingText);
            } else {
                hintView.setText(R.string.click_play);
            }
            iconView.setController(null);
            iconView.setImageResource(R.drawable.icon_yyqm_play);
            deleteButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            recordProgressBar.setVisibility(View.GONE);
            if (showSaveButton) {
                saveButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
    }

    /**
     * Requires a non-null voiceSign, since its path is read at once. A local recording is deleted
     * synchronously. A server signature is deleted through the API, and the listener gets null on
     * success.
     */
    private void deleteVoiceSign() {
        stopMediaPlayer();
        if (voiceSign.path.startsWith("file://")) {
            try {
                new File(voiceSign.path.replaceAll("file://", "")).delete();
            } catch (Exception e) {}
            voiceSign = null;
            updateUI(false);
        } else {
            PopLoading.getInstance().setText(getContext().getString(R.string.pop_loading)).show(getContext());
            String url = ApiUtils.getApiUserDeleteVoiceSign();
            JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
                // A false return is treated as success; the loading popup is hidden either way.
                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                    voiceSign = null;
                    updateUI(false);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(null);
                    }
                    ToastUtils.getInstance().showToast(getContext(), "删除成功");
                }
                PopLoading.getInstance().hide(getContext());
            }, volleyError -> {
                MySingleton.showVolleyError(getContext(), volleyError);
                PopLoading.getInstance().hide(getContext());
            });
            // 5000 ms timeout, 3 retries, backoff multiplier 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Two steps: the upload task returns a server file name, and only then is the edit request
     * sent with that name and the counted duration. After both succeed, the object passed to the
     * listener carries the server path and status 1, and the dialog is dismissed.
     */
    private void saveVoiceSign() {
        PopLoading.getInstance().setText(getContext().getString(R.string.pop_loading)).show(getContext());
        UploadFileTask2 task = new UploadFileTask2(voiceSign.path.replace("file://", ""), false);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                // A missing list, first item or file name counts as a failed upload even though
                // onSuccess was called.
                if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || fileItems.get(0).getFile_name() == null
                        || fileItems.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                    return;
                }
                String path = fileItems.get(0).getFile_name();
                String url = ApiUtils.getApiUserEditVoiceSign("&path=" + path + "&duration=" + voiceSign.duration);
                JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        try {
                            // The local file is deleted before path is overwritten, because
                            // afterwards the object no longer holds the local path.
                            new File(voiceSign.path.replaceAll("file://", "")).delete();
                        } catch (Exception e) {}
                        voiceSign.path = path;
                        voiceSign.status = 1;
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(voiceSign);
                        }
                        ToastUtils.getInstance().showToast(getContext(), "保存成功");
                        dismiss();
                    }
                    PopLoading.getInstance().hide(getContext());
                }, volleyError -> {
                    MySingleton.showVolleyError(getContext(), volleyError);
                    PopLoading.getInstance().hide(getContext());
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(request);
            }

            @Override
            public void onFailure(int taskId, int errorCode, int reason) {
                PopLoading.getInstance().hide(getContext());
                ToastUtils.getInstance().showToast(getContext(), "上传失败!");
            }
        });
    }

    /**
     * Toggles playback. Stopping while audio plays only pauses, so the player is kept and the next
     * tap resumes it. Stopping while the player is still preparing releases it. Starting without a
     * player builds one, shows the loading animation and prepares asynchronously; the prepared
     * callback swaps in the playing animation and starts the audio.
     */
    private void playVoiceSign() {
        if (playing) {
            playing = false;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                stopMediaPlayer();
            }
            // Passing whether the save button is currently out keeps an unsaved recording's save
            // button visible after playback stops.
            updateUI(saveButton.getTranslationX() != saveButtonTx);
        } else {
            playing = true;
            hintView.setText(R.string.playing);
            if (mediaPlayer != null) {
                mediaPlayer.start();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(PLAY_ANIMATION_URI)
                        .setAutoPlayAnimations(true)
                        .setOldController(iconView.getController())
                        .build();
                iconView.setController(controller);
            } else {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(LOADING_ANIMATION_URI)
                        .setAutoPlayAnimations(true)
                        .setOldController(iconView.getController())
                        .build();
                iconView.setController(controller);
            }
            // A paused player has just been resumed above, so there is nothing to build.
            if (mediaPlayer != null) return;
            mediaPlayer = new MediaPlayer();
            boolean error = false;
            try {
                mediaPlayer.setDataSource(getContext(),
                        Uri.parse(voiceSign.path.startsWith("file://") ? voiceSign.path : ApiUtils.getFileDomain() + voiceSign.path),
                        null);
            } catch (Exception e) {
                error = true;
            }
            if (error) {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() != saveButtonTx);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
                return;
            }
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() != saveButtonTx);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(PLAY_ANIMATION_URI)
                        .setAutoPlayAnimations(true)
                        .setOldController(iconView.getController())
                        .build();
                iconView.setController(controller);

                mediaPlayer.start();
            });
            // Releasing on completion makes the next tap rebuild the player and play from the
            // start.
            mediaPlayer.setOnCompletionListener(mp -> {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() != saveButtonTx);
            });
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e2) {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() != saveButtonTx);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            }
        }
    }

    /**
     * Idempotent and callable in any player state. stop and release failures are swallowed so the
     * reference is always cleared and the playing flag reset.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignore) {}
            try {
                mediaPlayer.release();
            } catch (Exception ignore) {}
            mediaPlayer = null;
        }
        playing = false;
    }

    private void recordVoiceSign() {
        // The dialog stays non-cancelable for the whole recording; recordComplete turns
        // cancelability back on.
        setCancelable(false);
        if (recording) {
            recordComplete();
            return;
        }
        recording = true;
        playOrRecordButton.setSelected(true);
        hintView.setText(R.string.recording);
        // Each recording gets a timestamped file in the external storage root, so a new recording
        // never overwrites an earlier one.
        final File audioFile = new File(Environment.getExternalStorageDirectory(), "voice_sign_" + System.currentTimeMillis() + ".aac");
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(48000);
        mediaRecorder.setAudioEncodingBitRate(320000);
        mediaRecorder.setMaxDuration(voiceSignMaxDuration);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        // When the recorder hits voiceSignMaxDuration it finishes through the same path as a
        // manual stop.
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                recordComplete();
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // recordComplete clears the recording flag, so the setup block below is skipped after
            // a failed prepare or start.
            recordComplete();
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.record_failed));
        }
        if (recording) {
            // The VoiceSign is created only after the recorder has started; the timer then builds
            // up its duration.
            voiceSign = new VoiceSign();
            voiceSign.path = "file://" + audioFile.getAbsolutePath();
            recordProgressBar.startProgressAnimation(voiceSignMaxDuration);
            recordProgressBar.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    /**
     * Ticks first at 1000 ms and then every 1000 ms. The count therefore rounds down to whole
     * seconds: a 4.9 s recording gets 4000 ms and a 5.2 s recording gets 5000 ms.
     */
    private void startTimer() {
        stopTimer();
        recordTimer = new Timer();
        // Captured so that ticks keep adding to the object being recorded, even if the field is
        // replaced or cleared meanwhile.
        final VoiceSign sign = voiceSign;
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (sign == null) return;
                sign.duration = sign.duration + 1000;
                // Views are touched only on their own thread, and the field is rechecked there
                // because dismiss may have cleared it.
                voiceSignDurationView.post(() -> {
                    if (voiceSign != null) {
                        voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(voiceSign.duration / 1000)));
                    }
                });
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        if (recordTimer != null) {
            try {
                recordTimer.cancel();
            } catch (Exception ignore) {}
            recordTimer = null;
        }
    }

    /**
     * Shared by the second tap, the max-duration callback, a recorder failure and dismiss. It
     * releases the recorder, stops the timer and ring, and then judges the clip by its counted
     * duration.
     */
    private void recordComplete() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {}
            try {
                mediaRecorder.release();
            } catch (Exception e) {}
            this.mediaRecorder = null;
        }
        stopTimer();
        recording = false;
        playOrRecordButton.setSelected(false);
        recordProgressBar.setVisibility(View.GONE);
        recordProgressBar.stopProgressAnimation();

        if (voiceSign != null && voiceSign.duration < 5000) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.record_failed));
            deleteVoiceSign();
        }
        // After a kept recording this slides the save button in; after a discard voiceSign is null
        // and both buttons slide back.
        updateUI(true);
        setCancelable(true);
    }

    /**
     * Full-width, content-height window pinned to the bottom, with a transparent background, no
     * decor padding and a sheet-style enter and exit animation.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BSheetDialog);
    }

    /**
     * Returns the dialog so the call can be chained; the listener gets the saved signature, or
     * null after a server delete.
     */
    public VoiceSignDialog setOnSuccessListener(OnSuccessListener listener) {
        this.onSuccessListener = listener;
        return this;
    }

    //声音签名录制进度条
    public static class AnnulusProgressBar extends View {
        /**
         * Stroke-only, anti-aliased paint whose gradient shader is set once the size is known.
         */
        private Paint paint;
        /**
         * Largest centered square, inset by half the stroke width so the stroke is drawn fully
         * inside the view.
         */
        private RectF rectF;
        private ValueAnimator animator;
        /**
         * Current arc length in degrees, from 0 to 360.
         */
        private float sweepAngle;

        public AnnulusProgressBar(Context context) {
            this(context, null);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(ScreenUtil.dip2px(3f));
        }

        /**
         * Worked example: for w=200 and h=100 the square is x 50..150, y 0..100, then shrunk on
         * each side by half the stroke width. The gradient runs across the whole view diagonal,
         * not just the square.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > h) {
                this.rectF = new RectF((w - h) / 2.0f, 0, (w - h) / 2.0f + h, h);
            } else {
                this.rectF = new RectF(0, (h - w) / 2.0f, w, (h - w) / 2.0f + w);
            }
            this.rectF.set(this.rectF.left + this.paint.getStrokeWidth() / 2, this.rectF.top + this.paint.getStrokeWidth() / 2,
                    this.rectF.right - this.paint.getStrokeWidth() / 2, this.rectF.bottom - this.paint.getStrokeWidth() / 2);

            LinearGradient lgShader = new LinearGradient(0, 0, w, h, 0xffa677ff, 0xffff83ad, Shader.TileMode.CLAMP);
            this.paint.setShader(lgShader);
            invalidate();
        }

        /**
         * Sweeps linearly from 0 to 360 degrees over the given milliseconds; with 60000 ms that is
         * 6 degrees per second. Any running animation is cancelled first.
         */
        public void startProgressAnimation(int duration) {
            stopProgressAnimation();
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
                // At the final value the animator is dropped so a later stop call does nothing.
                if (sweepAngle == 360) {
                    stopProgressAnimation();
                }
            });
            animator.start();
        }

        /**
         * Cancelling leaves sweepAngle at its last value; the next start resets it on its first
         * update.
         */
        public void stopProgressAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Starts at 270 degrees, which is the top because canvas angles run clockwise from
            // three o'clock. The arc grows clockwise and is not drawn as a filled wedge.
            canvas.drawArc(rectF, 270, sweepAngle, false, paint);
        }
    }

    /**
     * Receives the saved signature after a save, or null after a server delete.
     */
    public interface OnSuccessListener {
        void onSuccess(VoiceSign voiceSign);
    }
}
