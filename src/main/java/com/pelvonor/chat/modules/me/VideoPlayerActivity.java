/*
 * Plays one video passed in the launching intent full-screen and looping, with a top bar and
 * playback controls that fade in on any touch and fade out after a quiet interval, plus optional
 * like and dislike counters. onCreate reads the Video extras. initView then wires the player, seek
 * bar and buttons, and initData starts playback, either from a local file or after downloading it
 * into the cache directory. AutoHideControllerHandler carries delayed message 200, which
 * dispatchTouchEvent and the player's info listener reschedule and which ends in
 * autoHideController. Like and dislike send Volley requests that update the shared Video object,
 * and onBackPressed returns it to the caller with its position.
 */
package com.pelvonor.chat.modules.me;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Call;

public class VideoPlayerActivity extends BaseActivity {


    /**
     * 控制器自动隐藏的时长
     */
    private static final long CONTROLLER_AUTO_HIDE_TIMEOUT = 2000;
    /**
     * Posts delayed message 200 to fade out the overlay; every path that schedules it removes
     * pending 200 messages first, so only one countdown runs at a time.
     */
    private AutoHideControllerHandler autoHideControllerHandler;

    /**
     * Intent extra that picks the display aspect mode in initView: 0 selects mode 2, any other
     * value mode 1.
     */
    private int from = 0;
    private PLVideoTextureView videoView;
    private ProgressBar mProgressBar;
    private ImageView coverView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * True while the user drags the seek bar; the info listener then stops writing the times and
     * progress so it does not move the thumb under the finger.
     */
    private boolean startTrackingTouch;
    private SeekBar seekBar;
    private ImageView playPauseButton;

    private Typeface typeface;
    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;
    /**
     * Video read from the intent; like and dislike responses change its counts and like state in
     * place, and onBackPressed hands it back so the caller sees those changes.
     */
    private Video video;
    /**
     * Caller's index for this video, echoed back unchanged in the result intent.
     */
    private int position;
    private boolean showLikeLayout;
    private View controller;
    private View topBar;
    /**
     * Set only when onPause stopped a video that was playing, so onResume restarts playback that
     * the lifecycle paused but leaves a pause made by the user alone.
     */
    private boolean pausedByLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own onCreate.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        Intent intent = getIntent();
        video = (Video) intent.getSerializableExtra("video");
        position = intent.getIntExtra("position", 0);
        from = intent.getIntExtra("from", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
        // Without a video there is nothing to play, so the activity finishes and returns before
        // any view, handler or font is created.
        if (video == null) {
            supportFinishAfterTransition();
            return;
        }
        // The window is laid out under the system bars; initView sizes a spacer view to the status
        // bar height instead.
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        setContentView(R.layout.activity_private_video_player);

        // Created before initView because the info listener and touch dispatch schedule message
        // 200 on it.
        autoHideControllerHandler = new AutoHideControllerHandler(this);
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        // initView must run first: initData, playback and the like buttons all use the views and
        // player it looks up.
        initView();
        initData();
    }

    /**
     * Builds the RESULT_OK intent with the possibly updated Video and its position before stopping
     * the player; download and player errors also leave through here, so the caller gets the
     * result on those paths too.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("video", video);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        if (null != videoView) {
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and sets the flag only when the video is actually playing, so a video the user
        // paused stays paused after resume.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            pausedByLifecycle = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && pausedByLifecycle) {
            // The flag is cleared before restarting so a later resume without a matching pause
            // does not start playback.
            pausedByLifecycle = false;
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player on destroy; onBackPressed or an error path may already have stopped
        // it.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the hide countdown: remove pending 200, fade each bar back in if it
        // is hidden or partly faded, post a new 200 after 2000 ms, then pass the touch on to
        // normal dispatch.
        autoHideControllerHandler.removeMessages(200);
        // An alpha below 1 catches a fade-out still in progress. Cancelling first stops it before
        // the view is made visible, and setListener(null) keeps the fade-out's hide-on-end
        // listener off the new fade-in.
        if (topBar.getVisibility() != View.VISIBLE || topBar.getAlpha() < 1.0f) {
            topBar.animate().cancel();
            topBar.setVisibility(View.VISIBLE);
            topBar.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
        if (controller.getVisibility() != View.VISIBLE || controller.getAlpha() < 1.0f) {
            controller.animate().cancel();
            controller.setVisibility(View.VISIBLE);
            controller.animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }

        autoHideControllerHandler.sendEmptyMessageDelayed(200, CONTROLLER_AUTO_HIDE_TIMEOUT);
        return super.dispatchTouchEvent(ev);
    }

    private void initData() {
        startPay();
        // When the like layout is shown, counts come from the video and the icons from video.like:
        // 1 shows the pressed like icon, 2 the pressed dislike icon, any other value both
        // unpressed.
        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(video.like_count));
            dislikeCountView.setText(String.valueOf(video.dislike_count));

            if (video.like == 1) {
                // Clearing the drawee controller drops any like animation so the plain image
                // resource is what shows.
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_press);
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
            } else if (video.like == 2) {
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                dislikeStatusView.setImageResource(R.drawable.tread_press);
            } else {
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
            }
        }
    }

    /**
     * Plays straight from video.filename when it names an existing file; otherwise downloads it
     * into the video cache directory under getCacheVideoName and plays the saved file. Both paths
     * skip the work once the activity is finishing or destroyed, since the download callback can
     * arrive after the screen has closed.
     */
    private void startPay() {
        //本地缓存视频
        if (!TextUtils.isEmpty(video.filename) && new File(video.filename).exists()) {
            if (!isFinishing() && !isDestroyed()) {
                mProgressBar.setVisibility(View.GONE);
                String videoUri = OtherUtils.getFileUrl(video.filename);
                videoView.setVideoPath(videoUri);
                videoView.start();
            }
        } else {
            OkHttpUtils.get().url(OtherUtils.getFileUrl(OtherUtils.getFileUrl(video.filename)))
                    .build()
                    .execute(new FileCallBack(AppHelper.getLBVideoCachePathDir(), getCacheVideoName()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a failed download the player is stopped, the activity leaves
                            // through onBackPressed so the result is still set, and a failure
                            // toast is shown.
                            if (!isFinishing() && !isDestroyed()) {
                                if (null != videoView) {
                                    videoView.stopPlayback();
                                }
                                onBackPressed();
                                ToastUtils.getInstance().showToast(getString(R.string.video_play_failed));
                            }
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            if (!isFinishing() && !isDestroyed()) {
                                mProgressBar.setVisibility(View.GONE);
                                // The callback gives a local File, so the file scheme URI is built
                                // by hand before it goes to the player.
                                String videoUri = "file://" + file.getAbsolutePath();
                                videoView.setVideoPath(videoUri);
                                videoView.start();
                            }
                        }
                    });
        }
    }

    /**
     * Fades both bars to transparent over 200 ms and sets each one GONE when its fade ends;
     * dispatchTouchEvent cancels these fades and restores both bars.
     */
    private void autoHideController() {
        topBar.animate().cancel();
        topBar.animate()
                .alpha(0.0f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topBar.setVisibility(View.GONE);
                    }
                })
                .start();

        controller.animate().cancel();
        controller.animate()
                .alpha(0.0f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controller.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private String getCacheVideoName() {
        // Cache name is the md5 of filename plus .mp4, so the same filename always maps to the
        // same cache file in the download directory.
        return OtherUtils.md5_code(video.filename) + ".mp4";
    }

    private void initView() {
        // On KitKat and later the spacer gets the status bar height, so the top bar sits below the
        // status bar while the window draws under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams params;
            View statueBar = findViewById(R.id.statueBar);
            params = (ConstraintLayout.LayoutParams) statueBar.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            statueBar.setLayoutParams(params);
        }

        mProgressBar = findViewById(R.id.loadingView);
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        coverView = findViewById(R.id.cover);

        likeCountView = findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = findViewById(R.id.likeStatusView);
        dislikeCountView = findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = findViewById(R.id.dislikeStatusView);
        findViewById(R.id.likeClickView).setOnClickListener(v -> like());
        findViewById(R.id.dislikeClickView).setOnClickListener(v -> dislike());

        topBar = findViewById(R.id.topBar);
        controller = findViewById(R.id.controllerLayout);

        // Full display height: the real size, including system bar areas, on Lollipop and later,
        // and the metrics height otherwise.
        final int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point outPoint = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(outPoint);
            height = outPoint.y;
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            height = dm.heightPixels;
        }

        videoView = findViewById(R.id.videoView);

        // The video view spans the full display width and the height found above.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);
        videoView.setAVOptions(createAVOptions());

        if (from == 0) {
            videoView.setDisplayAspectRatio(2);
        } else {
            videoView.setDisplayAspectRatio(1);
        }
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        // On info code 10005 while the cover is still visible, the button switches to the pause
        // icon, the cover hides and the hide countdown starts; then, unless the user is dragging,
        // the times and seek bar are updated. Code 10001 sets the display orientation to 360 minus
        // extra.
        videoView.setOnInfoListener((what, extra) -> {
            switch (what) {
                case 10005:
                    if (coverView.getVisibility() == View.VISIBLE) {
                        playPauseButton.setImageResource(R.drawable.sm_zt);
                        coverView.setVisibility(View.GONE);
                        autoHideControllerHandler.removeMessages(200);
                        autoHideControllerHandler.sendEmptyMessageDelayed(200, CONTROLLER_AUTO_HIDE_TIMEOUT);
                    }
                    if (!startTrackingTouch) {
                        long totalTime = videoView.getDuration();
                        if (totalTime > 0) {
                            totalTimeView.setText(generateTime(totalTime));
                        }
                        long currentTime = videoView.getCurrentPosition();
                        currentTimeView.setText(generateTime(currentTime));
                        // Progress is a whole percentage of duration. Example: 45 s of 60 s gives
                        // 75 and shows unchanged, while 59 s of 60 s gives 98, is raised to 103
                        // and is capped to 100.
                        int progressValue = (int) (((float) currentTime / totalTime) * 100);
                        // 接近结尾时补足进度，最多到100
                        if (progressValue > 90) {
                            progressValue += 5;
                            if (progressValue > 100) progressValue = 100;
                        }
                        seekBar.setProgress(progressValue);
                    }
                    break;
                case 10001:
                    videoView.setDisplayOrientation(360 - extra);
                    break;
            }
        });
        // Any player error stops playback and leaves through onBackPressed; returning true reports
        // the error as handled.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            onBackPressed();
            return true;
        });
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing for the drag, together with the flag, keeps the info listener from
                // moving the thumb while the user holds it.
                startTrackingTouch = true;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = false;
                // Maps the 0-100 progress back to milliseconds: progress 50 on a 60000 ms video
                // seeks to 30000 ms, and the current time label is set before playback resumes.
                long currentTime = (long) (videoView.getDuration() * (seekBar.getProgress() / 100f));
                currentTimeView.setText(generateTime(currentTime));
                videoView.start();
                videoView.seekTo(currentTime);
            }
        });
        currentTimeView = findViewById(R.id.currentTime);
        totalTimeView = findViewById(R.id.totalTime);
        playPauseButton = findViewById(R.id.playPauseButton);

        // Toggles on the player's real state, so the icon always names the next action: sm_bf
        // after pausing, sm_zt after starting.
        playPauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.sm_bf);
                videoView.pause();
            } else {
                playPauseButton.setImageResource(R.drawable.sm_zt);
                videoView.start();
            }
        });
    }

    private static String generateTime(long time) {
        // Rounds milliseconds to the nearest second, then formats mm:ss, or hh:mm:ss from one hour
        // up. Example: 59500 ms becomes 60 s and shows 01:00, and 3725000 ms shows 01:02:05.
        int totalSeconds = (int) (time / 1000f + 0.5f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Builds the player options: a 10 second timeout and live streaming off; the other integer
     * values go to the player as they stand.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 2);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);

        return options;
    }

    /**
     * Shows the loading popup and sends the like request for video.id. A response without an error
     * code overwrites like_count, dislike_count and like, keeping the current value for any
     * missing key. Then like 1 plays the like animation, any other value plays the cancel
     * animation, the dislike icon resets and both counts are redrawn. The popup hides on success
     * and on error.
     */
    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiVideoLike("&id=" + video.id);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(this, response)) {
                        video.like_count = response.optInt("like_count", video.like_count);
                        video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                        video.like = response.optInt("like", video.like);
                        if (video.like == 1) {
                            // The animated drawable is loaded through a res scheme URI whose path
                            // is the resource id; passing the old controller lets Fresco reuse it
                            // rather than build a fresh one.
                            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                    .setUri(new Uri.Builder()
                                            .scheme("res")
                                            .path(String.valueOf(R.drawable.like_animation))
                                            .build())
                                    .setAutoPlayAnimations(true)
                                    .setOldController(likeStatusView.getController())
                                    .build();
                            likeStatusView.setController(draweeController);
                        } else {
                            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                    .setUri(new Uri.Builder()
                                            .scheme("res")
                                            .path(String.valueOf(R.drawable.cancel_like_animation))
                                            .build())
                                    .setAutoPlayAnimations(true)
                                    .setOldController(likeStatusView.getController())
                                    .build();
                            likeStatusView.setController(draweeController);
                        }

                        dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        likeCountView.setText(String.valueOf(video.like_count));
                        dislikeCountView.setText(String.valueOf(video.dislike_count));
                    }
                    PopLoading.getInstance().hide(VideoPlayerActivity.this);
                },
                error -> {
                    PopLoading.getInstance().hide(VideoPlayerActivity.this);
                    MySingleton.showVolleyError(this, error);
                });
        // Each attempt times out after 5000 ms, with up to 3 retries and the default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Same request and state update as like, but the dislike icon shows pressed only when like is
     * 2, and the like icon always returns to the plain unpressed image.
     */
    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiVideoDislike("&id=" + video.id);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(this, response)) {
                        video.like_count = response.optInt("like_count", video.like_count);
                        video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                        video.like = response.optInt("like", video.like);

                        if (video.like == 2) {
                            dislikeStatusView.setImageResource(R.drawable.tread_press);
                        } else {
                            dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                        }

                        // Clearing the controller stops any running like animation before the
                        // static image is set.
                        likeStatusView.setController(null);
                        likeStatusView.setImageResource(R.drawable.fabulous_normal);
                        likeCountView.setText(String.valueOf(video.like_count));
                        dislikeCountView.setText(String.valueOf(video.dislike_count));
                    }
                    PopLoading.getInstance().hide(VideoPlayerActivity.this);
                },
                error -> {
                    PopLoading.getInstance().hide(VideoPlayerActivity.this);
                    MySingleton.showVolleyError(this, error);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep a
     * closed activity alive; if the activity has been collected, the message is ignored.
     */
    private static class AutoHideControllerHandler extends Handler {
        WeakReference<VideoPlayerActivity> weakReference;

        public AutoHideControllerHandler(VideoPlayerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                weakReference.get().autoHideController();
            }
        }
    }

    /**
     * These status bar hooks have empty bodies, so calls to them do nothing on this screen.
     */
    @Override
    protected void initStatusBar() {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void setStatusBarStyle(int statusColor, boolean isDrawText, boolean isTextDark) {
    }

    @Override
    public void setStatusBarColor(int colorResId) {
    }
}
