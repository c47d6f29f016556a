/*
 * Records a short video through the WTBeauty camera wrapper and shows it in a preview fragment.
 * The result is then returned or forwarded, depending on whether the screen was opened for video
 * authentication or for a dynamic post. onCreate reads the launch extras, wires the views and
 * probes the microphone; onResume checks permissions, loads a local video thumbnail once and
 * resumes the camera. startRecord sets the shared recording fields (recording, canRecord, isFirst,
 * duration), and a once-per-second handler runnable updates them. stopRecorder and previewVideo
 * then switch to the recorded layout and add a preview fragment under PREVIEW_TAG, which the OK
 * and upload buttons delegate to.
 */
package com.pelvonor.chat.modules.videoauth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.benqu.demo.wutasdk.WTBeauty;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.ImageSet;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.data.OnImagesLoadedListener;
import com.renredex.imagepicker.data.impl.LocalDataSource;
import com.renredex.imagepicker.ui.activity.CommonSelectedVideoPreviewActivity;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.file.AttachmentStore;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CircleWaveRippleView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity1;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Date;
import java.util.List;

/**
 * Implements OnImagesLoadedListener so LocalDataSource can report local media back here; only
 * onVideoLoaded acts on what it receives.
 */
public class RecordVideoActivity extends BaseActivity implements View.OnClickListener, OnImagesLoadedListener {

    /**
     * Request code for the auth-mode preview of a picked local video; onActivityResult only acts
     * on a RESULT_OK that carries this code.
     */
    private static final int RC_LOCAL_VIDEO = 200;
    /**
     * Handed to the base class in onCreate and checked again with permissionCheck in onResume.
     */
    private static final String[] permissionManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    /**
     * Recording cap in seconds; the tick runnable stops recording once the whole-second count
     * reaches it.
     */
    private static final int VIDEO_TIMES = 15;
    /**
     * Tag under which the preview fragment is added, looked up and removed; lookups cast the found
     * fragment to RecordVideoPreviewFragment.
     */
    private static final String PREVIEW_TAG = "record_preview_f";
    /**
     * Value of the "type" extra; parseIntent falls back to this when the extra is absent.
     */
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_DYNAMIC = 2;
    private View mViewBack;

    private TextView recordingTimeTextView;
    private ProgressBar progressBar;
    private ImageView switchCamera;
    private ImageView recordBtn;
    private DialogFragment mBeautyDialogFragment;
    private WTBeauty mWTBeauty;
    /**
     * Stays empty unless the launch intent carries "video_id"; passed to the preview fragment and
     * to a picked video's serverVideoId.
     */
    private String mUpdateVideoId = "";

    /****表示状态的View****/
    private View mViewStartContainer;
    private View mViewRecordingContainer;
    private View mViewRecordedContainer;

    /**
     * Output path from the launch intent; the recorder writes here, cancelRecord deletes it and
     * the preview fragment receives it.
     */
    private String filename;

    public Handler handler = new Handler();
    /**
     * Wall-clock milliseconds; the runnable takes end minus start, so duration only changes on
     * ticks.
     */
    private long start;
    private long end;
    private boolean mIsDynamicUpdateVideo = false;
    /**
     * Distinguishes the idle screen before any recording from the idle screen after one. The first
     * non-recording updateRecordUI call (made in onCreate) clears it, so later non-recording calls
     * show the recorded layout.
     */
    private boolean isFirst = true;
    private boolean recording = false;
    private long duration = 0;
    /**
     * Lets startRecord run once per take; only cancelRecord sets it back to true.
     */
    private boolean canRecord = true;
    /**
     * Keeps the local media query to a single run even though onResume fires on every return to
     * the screen.
     */
    private boolean mHasLoadLocalVideo = false;
    private ImageView mSdvLocalVideoCover;
    /**
     * Lets onResume repeat the room check only after the activity has been paused, since onCreate
     * already ran it on first launch.
     */
    private boolean isOnPause = false;
    /**
     * Set before finishing from the back button so onPause stops an active recording without
     * opening a preview.
     */
    private boolean mIsBackBtnClick = false;
    private int mType;
    private CircleWaveRippleView mRippleView;

    /**
     * Derives elapsed time from start on every tick rather than counting ticks, so late deliveries
     * do not add up. For example, 15 200 ms elapsed gives seconds = 15, which schedules the stop
     * 100 ms later.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            end = new Date().getTime();
            duration = end - start;
            // Integer division truncates, so 6 999 ms shows as 6s.
            int seconds = (int) (duration / 1000);

            recordingTimeTextView.setText(seconds + "s");

            progressBar.setProgress(seconds);

            // When the cap is reached the runnable does not repost itself, so ticking ends here;
            // the stop and preview run 100 ms later from a separate runnable.
            if (seconds >= VIDEO_TIMES) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 时间到自动停止
                        stopRecorder();
                        // 显示预览
                        previewVideo(false);
                    }
                }, 100);
            } else {
                // Below the cap, the next tick is scheduled one second out.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Opens the screen in dynamic mode. isUpdateVideo later decides whether onDynamicVideoOk
     * returns the video to the caller or opens DynamicAddActivity1.
     */
    public static void startForDynamic(Activity activity, String videoFilePath, int captureCode,boolean isUpdateVideo) {
        Intent intent = new Intent();
        intent.setClass(activity, RecordVideoActivity.class);
        intent.putExtra("type", TYPE_DYNAMIC);
        intent.putExtra("is_update_video", isUpdateVideo);
        intent.putExtra(EXTRA_DATA_FILE_NAME, videoFilePath);
        activity.startActivityForResult(intent, captureCode);
    }

    /**
     * Opens the screen in auth mode; videoId becomes mUpdateVideoId, and the result comes back
     * under captureCode.
     */
    public static void start(Activity activity, String videoFilePath, int captureCode, String from, String videoId) {
        Intent intent = new Intent();
        intent.setClass(activity, RecordVideoActivity.class);
        intent.putExtra("type", TYPE_AUTH);
        intent.putExtra("EXTRA_DATA_FROM", from);
        intent.putExtra(EXTRA_DATA_FILE_NAME, videoFilePath);
        intent.putExtra("video_id", videoId);
        activity.startActivityForResult(intent, captureCode);
    }

    @Deprecated
    public static void start(Activity activity, String videoFilePath, int captureCode, String from) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.permissionManifest = permissionManifest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_activity);
        hideStatusBar();
        // Finishes before any view or camera setup when either RoomController check is true; the
        // return keeps the rest of onCreate from running.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            finish();
            return;
        }

        parseIntent();
        initViews();
        initActionBar();
        // Runs while recording is false and isFirst is true, so the start layout is shown and
        // isFirst is cleared.
        updateRecordUI();

        mWTBeauty = new WTBeauty();
        mWTBeauty.initData(RecordVideoActivity.this);

        doGetAudioRecordPermission();
    }

    /**
     * Opens an AudioRecord at 44.1 kHz, mono, 16-bit, trying each source in order until one
     * initializes, then starts, stops and releases it at once. No audio is kept, and if every
     * source fails nothing further happens.
     */
    private void doGetAudioRecordPermission() {

        // Twice the platform minimum. If getMinBufferSize reports an error, its negative value
        // stays negative, construction fails, and the catch leaves audioRecord null for that
        // source.
        int minBuffSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        AudioRecord audioRecord = null;
        int[] attempts = new int[]{
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.CAMCORDER,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION
        };
        for (int i : attempts) {
            try {
                audioRecord = new AudioRecord(i, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffSize);
                // A constructed but uninitialized instance still holds native resources, so it is
                // released before the next source is tried.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord = null;
            }
            if (audioRecord != null) {
                break;
            }
        }
        if (audioRecord != null) {
            audioRecord.startRecording();
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * The isAdded check stops repeated taps from adding the same dialog fragment twice.
     */
    public void showBeautyPanel() {
        if (mBeautyDialogFragment != null && !mBeautyDialogFragment.isAdded()) {
            mBeautyDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    public DialogFragment getBeautyDialogFragment() {
        return mBeautyDialogFragment;
    }

    public WTBeauty getWTBeauty() {
        return mWTBeauty;
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            filename = bundle.getString(EXTRA_DATA_FILE_NAME);
        }
        // A missing "type" extra is treated as auth mode.
        mType = getIntent().getIntExtra("type", TYPE_AUTH);
        mIsDynamicUpdateVideo = getIntent().getBooleanExtra("is_update_video", false);
        if (getIntent().hasExtra("video_id")) {
            mUpdateVideoId = getIntent().getStringExtra("video_id");
        }
    }

    private void initViews() {
        mBeautyDialogFragment = new BeautyDialogFragment();
        // Sizes the view_top spacer to the status bar height so the content sits below the bar,
        // which hideStatusBar may leave as an overlay.
        if (Build.VERSION.SDK_INT >= 19) {
            View viewTop = findViewById(R.id.view_top);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
            lp.height = ScreenUtil.getStatusBarHeight(this);
            viewTop.setLayoutParams(lp);
        }
        recordingTimeTextView = (TextView) findViewById(R.id.record_times);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(this);
        switchCamera = (ImageView) findViewById(R.id.switch_cameras);
        switchCamera.setOnClickListener(this);

        mViewStartContainer = findViewById(R.id.cl_start);
        mViewRecordingContainer = findViewById(R.id.cl_recording);
        mViewRecordedContainer = findViewById(R.id.cl_recorded);
        mViewStartContainer.setVisibility(View.VISIBLE);
        mViewRecordingContainer.setVisibility(View.GONE);
        mViewRecordedContainer.setVisibility(View.GONE);

        mSdvLocalVideoCover = (ImageView) findViewById(R.id.sdv_local_video);

        // Clips the local video thumbnail to a rounded rectangle with an 8 dp radius; outline
        // clipping needs Lollipop, and older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), OtherUtils.dpToPx(8));
                }
            };
            mSdvLocalVideoCover.setOutlineProvider(viewOutlineProvider);
            mSdvLocalVideoCover.setClipToOutline(true);
        }
        mSdvLocalVideoCover.setOnClickListener(this);

        mViewBack = findViewById(R.id.backBtn);

        findViewById(R.id.tv_local_video).setOnClickListener(this);
        findViewById(R.id.ll_beauty).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        // ripple_view and record_stop share one handler, so either one stops the recording.
        findViewById(R.id.ripple_view).setOnClickListener(this);
        findViewById(R.id.record_stop).setOnClickListener(this);
        mViewBack.setOnClickListener(this);
        findViewById(R.id.ll_upload).setOnClickListener(this);

        mRippleView = (CircleWaveRippleView) findViewById(R.id.ripple_view);
    }

    /**
     * Only shows or hides the camera switch button by camera count.
     */
    private void initActionBar() {
        checkMultiCamera();
    }

    private void switchCamera() {
        mWTBeauty.switchCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onCreate room check when coming back from the background.
        if (isOnPause && (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom())) {
            finish();
            return;
        }

        // Local media loading and camera resume wait on permissionCheck returning true; the
        // keep-screen-on flag is set either way.
        if (permissionCheck(permissionManifest, 1)) {
            if (!mHasLoadLocalVideo) {
                new LocalDataSource(this).restartProvideMediaItems(this, 1);
                mHasLoadLocalVideo = true;
            }
            if (mWTBeauty != null) {
                mWTBeauty.onResume();
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        // Clears keep-screen-on by setting the flag's bit to 0 under its mask.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A recording in progress is stopped when the screen loses focus, and then previewed
        // unless the back button caused the pause.
        if (recording) {
            stopRecorder();
            if (!mIsBackBtnClick) {
                previewVideo(true);
            }
        }
        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        if (handler != null) {
            // Drops any pending tick so the runnable cannot update views after destruction.
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Stops an active recording and tears down the camera before finishing with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (recording) {
            stopRecorder();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Recorded state: hides back and camera switch, shows only the recorded controls and stops the
     * ripple animation.
     */
    private void showRecordedUI() {
        switchCamera.setVisibility(View.GONE);
        mViewBack.setVisibility(View.GONE);
        mViewRecordingContainer.setVisibility(View.GONE);
        mViewStartContainer.setVisibility(View.GONE);
        mViewRecordedContainer.setVisibility(View.VISIBLE);
        mRippleView.stopRipple();
    }

    /**
     * Start state also clears the progress bar and time label left over from a previous take.
     */
    private void showStartUI() {
        mViewBack.setVisibility(View.VISIBLE);
        mViewRecordingContainer.setVisibility(View.GONE);
        mViewStartContainer.setVisibility(View.VISIBLE);
        mViewRecordedContainer.setVisibility(View.GONE);
        switchCamera.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        recordingTimeTextView.setText("");
        mRippleView.stopRipple();
    }

    private void showRecordingUI() {
        mViewBack.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        mViewRecordingContainer.setVisibility(View.VISIBLE);
        mViewStartContainer.setVisibility(View.GONE);
        mViewRecordedContainer.setVisibility(View.GONE);
        mRippleView.startRipple();
    }

    public void recoveryUI() {
        showStartUI();
    }

    /**
     * Chooses the layout from recording and isFirst; a non-recording call shows the start layout
     * only the first time.
     */
    public void updateRecordUI() {
        if (recording) {
            showRecordingUI();
        } else {
            if (isFirst) {
                showStartUI();
            } else {
                showRecordedUI();
            }
            isFirst = false;
        }
    }

    /**
     * Order matters: stopping the file and cancelling the tick come first, and clearing recording
     * makes updateRecordUI pick the recorded layout.
     */
    private void stopRecorder() {
        mWTBeauty.stopRecordFile();
        handler.removeCallbacks(runnable);
        recording = false;
        // 更新拍摄按钮
        updateRecordUI();
    }

    private void sendVideo() {
        Intent intent = new Intent();
        intent.putExtra("duration", duration);
        intent.putExtra("path", filename);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void previewVideo(boolean isPause) {
        doPreview(filename);
    }

    /**
     * Each call adds a new fragment under the same tag. commitAllowingStateLoss is used because
     * this also runs from onPause, where a plain commit can throw once state has been saved.
     */
    private void doPreview(String videoFile) {
        findViewById(R.id.fl_preview_container).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        RecordVideoPreviewFragment previewFragment = RecordVideoPreviewFragment.newInstance(duration, videoFile, mUpdateVideoId);
        fragmentManager.beginTransaction().add(R.id.fl_preview_container, previewFragment, PREVIEW_TAG).commitAllowingStateLoss();
    }

    /**
     * Removes the preview fragment if present and always hides its container.
     */
    private void removePreview() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PREVIEW_TAG);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        findViewById(R.id.fl_preview_container).setVisibility(View.GONE);
    }

    /**
     * Deletes the recorded file and returns to the start layout; setting canRecord back to true is
     * what lets startRecord run again.
     */
    private void cancelRecord() {
        AttachmentStore.delete(filename);
        recordingTimeTextView.setText("");
        checkMultiCamera();
        recoveryUI();
        canRecord = true;
    }

    /**
     * Camera.getNumberOfCameras drives the switch button: more than one camera shows it, otherwise
     * it is hidden.
     */
    public void checkMultiCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 1) {
            switchCamera.setVisibility(View.VISIBLE);
        } else {
            switchCamera.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * If WTBeauty throws on start, a toast is shown and no state changes, so canRecord stays true
     * and the user can tap again.
     */
    private void startRecord() {
        if (!canRecord) {
            return;
        }
        try {
            mWTBeauty.startRecordFile(filename);
        } catch (Exception e) {
            Toast.makeText(this, R.string.start_camera_to_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        start = new Date().getTime();
        // The first tick comes one second after start, so the label stays blank until then.
        handler.postDelayed(runnable, 1000);
        recordingTimeTextView.setText("");
        updateRecordUI();
        canRecord = false;
    }

    /**
     * A manual stop is accepted only when duration exceeds 6000 ms. duration is refreshed only by
     * the once-per-second tick, so it holds the elapsed time at the last tick, not at the tap.
     */
    private void stopRecord() {
        if (recording) { // 只有在录制中才可进行停止操作
            if (duration > 6000) {
                stopRecorder();
                // 显示预览
                previewVideo(false);
            } else {
                ToastUtils.getInstance().showToast(getString(R.string.video_duration_not_enough));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_local_video || id == R.id.sdv_local_video) {
            pickLocalVideo();
        } else if (id == R.id.ll_beauty) {
            showBeautyPanel();
        } else if (id == R.id.record_btn) {
            startRecord();
        } else if (id == R.id.switch_cameras) {
            switchCamera();
        } else if (id == R.id.ll_delete) {
            deleteVideo();
        } else if (id == R.id.backBtn) {
            // Tears down the camera and marks the back-button exit before finishing, so the
            // onPause that follows skips the preview.
            getWTBeauty().onDestroy();
            mIsBackBtnClick = true;
            finish();
        } else if (id == R.id.ll_upload) {
            doOkClick();
        } else if (id == R.id.ripple_view || id == R.id.record_stop) {
            stopRecord();
        }
    }

    /**
     * Auth mode uploads through the preview fragment; dynamic mode asks the fragment to finish the
     * post.
     */
    private void doOkClick() {
        if (this.isVideoAuth()) {
            upload();
        } else {
            onDynamicOkClick();
        }
    }

    /**
     * Uses the first picked item. In auth mode it is tagged with mUpdateVideoId and previewed for
     * result RC_LOCAL_VIDEO; in dynamic mode the preview starts without a request code here.
     */
    private void pickLocalVideo() {
        AndroidImagePicker.getInstance().pickSingleVideo(RecordVideoActivity.this, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items,List<Photo> remote_photos) {
                VideoItem selectedVideo = (VideoItem) items.get(0);
                if (isVideoAuth()) {
                    selectedVideo.serverVideoId = mUpdateVideoId;
                    CommonSelectedVideoPreviewActivity.startForVideoAuth(RecordVideoActivity.this, items.get(0), RC_LOCAL_VIDEO);
                } else {
                    CommonSelectedVideoPreviewActivity.startForDynamic(RecordVideoActivity.this, selectedVideo, false,false);
                }
            }
        });
    }

    private void deleteVideo() {
        cancelRecord();
        removePreview();
    }

    /**
     * Does nothing when no preview fragment is attached, for example before any recording
     * finishes.
     */
    private void onDynamicOkClick() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PREVIEW_TAG);
        if (fragment != null) {
            ((RecordVideoPreviewFragment) fragment).onDynamicVideoOkClick();
        }
    }

    /**
     * For an update, returns the video as a serializable "video" extra; otherwise opens
     * DynamicAddActivity1 with the same extra. Both branches finish this screen.
     */
    public void onDynamicVideoOk(VideoItem item) {
        if(mIsDynamicUpdateVideo){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", item);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Intent intent = new Intent(RecordVideoActivity.this, DynamicAddActivity1.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", item);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Like onDynamicOkClick, this is a no-op when no preview fragment is attached.
     */
    private void upload() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(PREVIEW_TAG);
        if (fragment != null) {
            ((RecordVideoPreviewFragment) fragment).onAuthVideoOkClick();
        }
    }

    /**
     * Resets to a fresh take: deletes the file, restores the start layout and removes the preview.
     */
    public void uploadFail() {
        deleteVideo();
    }

    /**
     * Only the cover path goes back to the caller, under "video_cover".
     */
    public void uploadSuc(String coverPath, String videoPath) {
        Intent intent = new Intent();
        intent.putExtra("video_cover", coverPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful local-video auth preview ends this screen through uploadSuc, using the
        // paths the preview returned.
        if (requestCode == RC_LOCAL_VIDEO && resultCode == RESULT_OK) {
            String coverPath = data.getStringExtra("cover_path");
            String videoPath = data.getStringExtra("video_path");
            uploadSuc(coverPath, videoPath);
        }
    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageItems) {
        // Shows the first loaded item as the thumbnail of the local-video button; a null or empty
        // list leaves the view as it is.
        if (imageItems != null && imageItems.size() > 0) {
            GlideApp.with(RecordVideoActivity.this).load(imageItems.get(0).path).into(mSdvLocalVideoCover);
        }
    }

    private boolean isVideoAuth() {
        return mType == TYPE_AUTH;
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSetList) {

    }
}
