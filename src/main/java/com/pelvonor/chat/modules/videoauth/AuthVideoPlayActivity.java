/*
 * Full-screen player for one authentication video, reached through three static launchers that
 * refuse to start while the user is in a room or a speed-dating session has started. onCreate
 * reads the uid, video path, cover and limit flag from the Intent, finishes at once when the path
 * is empty, builds the views and registers for EventBus. startPlay downloads the video with OkHttp
 * into the video cache directory under a name derived from the path, then plays that local file in
 * a loop. In normal mode touches reveal the top bar and playback controls, and a handler message
 * fades them out two seconds later; in limit mode a blurred cover and an upload button are shown,
 * the controls stay hidden and touches pass straight through. close is the exit used by back, the
 * title bar and the error paths: it sets a result if an update event arrived, stops playback,
 * deletes the cached file and unregisters.
 */
package com.pelvonor.chat.modules.videoauth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.model.UpdateAuthVideoEvent;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthVideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private static final int CHAT_UP_DISABLE_TIME = 500;
    private long mLastChatUpTime = 0;
    private SimpleDraweeView mSdvCover;
    private TitleBarLayout mTitleBarLayout;
    private ProgressBar mProgressBar;
    private PLVideoTextureView videoView;

    /**
     * Path of the video on the server; OtherUtils.getFileUrl turns it into the download URL, and
     * it also seeds the cache file name.
     */
    private String mVideoPath;

    private ImageView mIvPlayPause;
    private SeekBar mSeekBar;
    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;

    /**
     * Owner uid of the video, compared with the signed-in user in onUpdateVideoEvent.
     */
    private String mId;

    private View mViewPlayController;
    private View mTopContainer;

    /**
     * Set by onUpdateVideoEvent; when true, close returns RESULT_OK with mNewFileName to a caller
     * that used playWithResult.
     */
    private boolean mIsNeedToSendResult;
    private String mNewFileName;
    private boolean mIsLimit = false;
    private String mVideoCover;

    private boolean mIsPlayStop = false;

    /**
     * Becomes true on the first info code 10005, so the play-state icon change and the first
     * auto-hide happen only once per activity.
     */
    private boolean mIsFullScreen = false;

    /**
     * Because && binds tighter than ||, playback is refused when a RoomController exists and
     * reports being in a room, or when speed dating is in the started state; the same check guards
     * all three launchers.
     */
    public static void play(Context context, String uid, String videoPath) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()
                ||MyApplication.SpeedDatingState== SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast(context.getString(R.string.out_room_ann));
            return;
        }
        Intent intent = new Intent(context, AuthVideoPlayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    /**
     * Adds the cover URL and the limit flag; with isLimit true the player shows the blurred-cover
     * upload prompt instead of the controls.
     */
    public static void play(Context context, String uid, String videoPath, String videoCover, boolean isLimit) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()
                ||MyApplication.SpeedDatingState== SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast(context.getString(R.string.out_room_ann));
            return;
        }
        Intent intent = new Intent(context, AuthVideoPlayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_cover", videoCover);
        intent.putExtra("limit", isLimit);
        context.startActivity(intent);
    }

    /**
     * Started for a result; the caller gets RESULT_OK and the new filename only if an update event
     * for the signed-in user arrived before close.
     */
    public static void playWithResult(Activity context, int requestCode, String uid, String videoPath) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()
                ||MyApplication.SpeedDatingState== SpeedDatingConstants.STATE_START_DATING) {
            ToastUtils.getInstance().showToast(context.getString(R.string.out_room_ann));
            return;
        }
        Intent intent = new Intent(context, AuthVideoPlayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_path", videoPath);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_video_play_activity);
        hideStatusBar();
        Intent intent = getIntent();
        mId = intent.getStringExtra("uid");
        mVideoPath = intent.getStringExtra("video_path");
        mVideoCover = intent.getStringExtra("video_cover");
        // An empty or missing path ends the activity before any view setup or EventBus
        // registration, so there is nothing to undo.
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }
        mIsLimit = intent.getBooleanExtra("limit", false);
        mNewFileName = "";
        mIsNeedToSendResult = false;
        initView();
        // EventBus rejects registering the same subscriber twice, hence the check; close
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Looks up the limit-mode views whether or not limit mode is used, so showLimitView can rely
     * on them.
     */
    private void initLimitView() {
        mViewLimitContainer = findViewById(R.id.cl_limit_container);
        mSdvCover = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        findViewById(R.id.tv_upload_now).setOnClickListener(this);
    }

    private void initView() {
        // On KitKat and later the top spacer is set to the status-bar height; its parent must be a
        // LinearLayout for the cast to hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topStatusView = findViewById(R.id.view_top);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topStatusView.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(AuthVideoPlayActivity.this);
            topStatusView.setLayoutParams(layoutParams);
        }

        initLimitView();
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.title_bar);
        mTitleBarLayout.setBarbackIcon(R.drawable.ic_title_back_white);
        mTitleBarLayout.setBarTitleColor(ContextCompat.getColor(this, R.color.white));
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(R.string.preview);

        mTopContainer = findViewById(R.id.ll_top_container);
        mViewPlayController = findViewById(R.id.controllerLayout);
        mTvCurrentTime = (TextView) findViewById(R.id.currentTime);
        mTvTotalTime = (TextView) findViewById(R.id.totalTime);

        mIvPlayPause = (ImageView) findViewById(R.id.playPauseButton);
        mIvPlayPause.setOnClickListener(v -> {
            // The icon is set to the state being entered: the paused icon before pausing, the
            // playing icon before starting.
            if (videoView.isPlaying()) {
                mIvPlayPause.setImageResource(R.drawable.sm_bf);
                videoView.pause();
            } else {
                mIvPlayPause.setImageResource(R.drawable.sm_zt);
                videoView.start();
            }
        });
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set the info listener stops writing the time labels and seek
                // bar, so its updates do not move the thumb under the user's finger.
                startTrackingTouch = true;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = false;
                // Progress is read as a percentage: progress 25 of a 40000 ms video gives 10000 ms
                // and the label 00:10. Playback restarts before seekTo because the drag paused it.
                float ratio = seekBar.getProgress() * 1.0f / 100;
                long duration = videoView.getDuration();
                long progress = (long) (duration * ratio);
                mTvCurrentTime.setText(generateTime(progress));
                videoView.start();
                videoView.seekTo(progress);
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.loadingView);
        setupVideoView();
        // Both branches start the download; limit mode only changes what is shown around the
        // video.
        if (limit()) {
            showLimitView();
        } else {
            // Outside limit mode the top bar gets a tinted background and the loading indicator
            // shows until the download ends.
            mTopContainer.setBackgroundColor(Color.parseColor("#422F3172"));
            mProgressBar.setVisibility(View.VISIBLE);
            startPlay();
        }
    }

    private boolean limit() {
        return mIsLimit;
    }

    private View mViewLimitContainer;

    private void showLimitView() {
        mViewLimitContainer.setVisibility(View.VISIBLE);
        // The cover is loaded through a blur URL sized to the screen width.
        mSdvCover.setImageURI(OtherUtils.getBlurPictureUrl(mVideoCover, OtherUtils.getScreenWidth(AuthVideoPlayActivity.this)));

        mViewPlayController.setVisibility(View.GONE);
        mTopContainer.setBackgroundResource(R.color.transparent);

        startPlay();
    }

    private void setupVideoView() {
        videoView = (PLVideoTextureView) findViewById(R.id.videoView);

        // The view is sized to the whole screen: width from display metrics, and on Lollipop and
        // later the height from getRealSize, which includes the system bar areas; older versions
        // fall back to the display-metrics height.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Point point = new Point();
            this.getWindowManager().getDefaultDisplay().getRealSize(point);
            height = point.y;
        } else {
            height = this.getResources().getDisplayMetrics().heightPixels;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);

        videoView.setAVOptions(createAVOptions());
        // The player also shows this progress bar while it buffers, on top of the explicit show
        // and hide calls in startPlay.
        videoView.setBufferingIndicator(mProgressBar);
        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        // Looping keeps the video replaying, so no completion handling is needed.
        videoView.setLooping(true);

        // Any player error stops playback and goes through close, so cleanup and any pending
        // result still happen; returning true marks the error as handled.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            AuthVideoPlayActivity.this.close();
            ToastUtils.getInstance().showToast(getString(R.string.video_play_failed));
            return true;
        });

        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Each code 10005 refreshes the time labels and the seek bar; the first one also
                // switches the icon and, outside limit mode, schedules the first auto-hide 2000 ms
                // later.
                if (what == 10005) {
                    if (!mIsFullScreen) {
                        mIsFullScreen = true;
                        mIvPlayPause.setImageResource(R.drawable.sm_zt);
                        if(!limit()) {
                            autoHideControllerHandler.removeMessages(200);
                            autoHideControllerHandler.sendEmptyMessageDelayed(200, 2000);
                        }
                    }
                    if (!startTrackingTouch) {
                        long duration = videoView.getDuration();
                        // The total label is set only for a positive duration, so an unknown
                        // duration does not show as 00:00.
                        if (duration > 0) {
                            mTvTotalTime.setText(generateTime(duration));
                        }
                        long currentPosition = videoView.getCurrentPosition();
                        mTvCurrentTime.setText(generateTime(currentPosition));

                        // Above 90 the bar is pushed 5 points ahead and capped at 100: 9300 ms of
                        // 10000 gives 93 and then 98, and 9700 ms gives 97, then 102, capped to
                        // 100; exactly 90 is left as it is.
                        int progress = (int) ((float) currentPosition / (float) duration * 100);
                        if (progress > 90) {
                            progress = progress + 5;
                            progress = progress > 100 ? 100 : progress;
                        }
                        mSeekBar.setProgress(progress);
                    }

                } else if (what == 10001) {
                    // 视频旋转角度变化
                    videoView.setDisplayOrientation(360 - extra);
                }
            }
        });
    }

    private void startPlay() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The whole file is downloaded before playback starts; its name comes from
        // getCacheVideoName, so deleteCacheVideo later removes the same file.
        String videoUrl = OtherUtils.getFileUrl(mVideoPath);
        OkHttpUtils
                .get()
                .url(videoUrl)
                .build()
                .execute(new FileCallBack(AppHelper.getLBVideoCachePathDir(), getCacheVideoName()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (videoView != null) {
                            videoView.stopPlayback();
                        }
                        // close also deletes whatever was written to the cache path and finishes
                        // the screen.
                        close();
                        ToastUtils.getInstance().showToast(getString(R.string.video_play_failed));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The download can finish after the user has left, and this check keeps a
                        // closing screen from starting playback.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        String playUri = "file://" + response.getAbsolutePath();
                        videoView.setVideoPath(playUri);
                        videoView.start();
                        mIsPlayStop = false;
                    }
                });
    }

    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 2);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);
        return options;
    }

    private String getFullUri(String videoUri) {
        String filePath = AppHelper.getLBVideoCachePathDir() + File.separator + videoUri;
        File file = new File(filePath);
        if (file.exists()) {
            return "file://" + filePath;
        } else {
            return ApiUtils.getFileDomain() + videoUri;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the upload button shown in limit mode has a case; it opens
            // RealVideoAuthActivity without closing this player.
            case R.id.tv_upload_now: {
                startActivity(new Intent(this, RealVideoAuthActivity.class));
                break;
            }
        }
    }

    private void close() {
        // The result is set only when an update event arrived; otherwise the caller receives the
        // default result.
        if (mIsNeedToSendResult) {
            Intent data = new Intent();
            data.putExtra("new_auth_video_filename", mNewFileName);
            setResult(RESULT_OK, data);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
        // The cached file is deleted on a separate thread to keep file I/O off the main thread;
        // its path is recomputed from mVideoPath, so it matches the name the download used.
        new Thread(() -> deleteCacheVideo()).start();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        finish();
    }

    private void updateVideo() {
        // An active speed-dating session is ended first, then the recorder opens from the
        // callback; when idle it opens at once.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            uploadVideo();
        } else {
            SpeedDatingConstants.endDating(this, () -> uploadVideo());
        }
    }

    private void uploadVideo() {
        try {
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // The recorder gets request code 0 and an empty tag here, unlike the list screen's 110
            // and auth_video.
            RecordVideoActivity.start(this, file.getAbsolutePath(), 0, "");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建视频文件，请检查存储空间");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses in the background, and onResume does not restart it, so the user resumes
        // with the play button.
        if (videoView != null) {
            videoView.pause();
            mIsPlayStop = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVideoEvent(UpdateAuthVideoEvent event) {
        // Only events for the signed-in user's own video count, compared as strings because mId
        // came from the Intent. The player is stopped and hidden but not closed, and the new
        // filename is kept for close to return.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(mId)) {
            if (videoView != null) {
                videoView.stopPlayback();
                mIsNeedToSendResult = true;
                mNewFileName = event.newVideoPath;
                videoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onBarBackClick() {
        close();
    }

    private String getCacheVideoName() {
        // Hashes a fixed prefix together with the video path, so the same path always maps to the
        // same cached file name.
        return OtherUtils.md5_code("auth_videp" + mVideoPath) + ".mp4";
    }

    private String getCacheVideoPath() {
        return AppHelper.getLBVideoCachePathDir() + File.separator + getCacheVideoName();
    }

    private void deleteCacheVideo() {
        File file = new File(getCacheVideoPath());
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In limit mode touches go straight to the views, so the hidden controller stays hidden.
        if(limit()){
            return super.dispatchTouchEvent(ev);
        }
        // Every touch event, each move included, cancels the pending hide and schedules a new one
        // 2000 ms later, so the controls stay up while the user interacts.
        autoHideControllerHandler.removeMessages(200);
        if (mTopContainer.getVisibility() != View.VISIBLE) {
            // Only views that are already hidden are faded in. cancel stops any earlier fade, and
            // setListener(null) clears the listener left by the fade-out, which would otherwise
            // set the view GONE when this fade-in ends.
            mTopContainer.animate().cancel();
            mTopContainer.setVisibility(View.VISIBLE);
            mTopContainer.animate().alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
        if (mViewPlayController.getVisibility() != View.VISIBLE) {
            mViewPlayController.animate().cancel();
            mViewPlayController.setVisibility(View.VISIBLE);
            mViewPlayController.animate().alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
        autoHideControllerHandler.sendEmptyMessageDelayed(200, 2000);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles message 200 on the thread that created the activity: both bars fade to alpha 0 over
     * 200 ms and become GONE when the fade ends, and dispatchTouchEvent checks that GONE state to
     * decide whether to fade them back in.
     */
    private Handler autoHideControllerHandler = new Handler(msg -> {
        mTopContainer.animate().cancel();
        mTopContainer.animate().alpha(0f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTopContainer.setVisibility(View.GONE);
                    }
                })
                .start();
        mViewPlayController.animate().cancel();
        mViewPlayController.animate().alpha(0f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mViewPlayController.setVisibility(View.GONE);
                    }
                })
                .start();
        return true;
    });


    private boolean startTrackingTouch;

    /**
     * Rounds milliseconds to the nearest second and formats as mm:ss, or as hh:mm:ss from one hour
     * up: 3725400 ms gives 3725 s and 01:02:05, while 59600 ms rounds up to 60 s and 01:00.
     */
    private static String generateTime(long time) {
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
}
