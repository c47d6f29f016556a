/*
 * Records a short video through the WTBeauty SDK, or lets the user pick a saved one, and returns
 * the file to the calling activity as a result. onCreate reads the intent and binds views. Unless
 * the room controller reports a floating or active room, it then sets up listeners, the SDK and a
 * microphone probe; otherwise it goes straight to the picker. A take runs from startRecorder
 * through the once-a-second runnable to stopRecorder, which share recording, start, duration and
 * canRecord, and it ends in sendVideo, which returns "path" and "duration". A picked file is
 * checked for length and size and is returned as "local_path" instead.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.benqu.demo.wutasdk.WTBeauty;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.file.AttachmentStore;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class BeautyCaptureVideoActivity extends BaseActivity{

    /**
     * Intent extra keys; the caller's "from" value travels under a literal key instead, which
     * parseIntent reads back.
     */
    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    private static final String EXTRA_DATA_FROM_AUTH = "EXTRA_DATA_FROM_AUTH";

    private static final String TAG = "video";
    /**
     * Handed to the base class in onCreate and checked again in onResume before the SDK resumes.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Target path given to the SDK when recording starts, returned as "path", and deleted by
     * cancelRecord.
     */
    private String filename;

    /**
     * Opens the recorder for a result: the recording is written to filename and comes back under
     * "path"; from is kept as EXTRA_DATA_FROM.
     */
    public static void start(Activity activity, String filename, int requestCode, String from) {
        Intent intent = new Intent(activity, BeautyCaptureVideoActivity.class);
        intent.putExtra(EXTRA_DATA_FILE_NAME, filename);
        intent.putExtra("EXTRA_DATA_FROM", from);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final int VIDEO_TIMES = 30;    // 录制时间,单位为秒
    /**
     * Created during construction on the main thread, so the progress runnable posted to it
     * updates views on the UI thread.
     */
    public Handler handler = new Handler();

    private TextView recordingTimeTextView;
    private ProgressBar progressBar;

    /**
     * True only until the first non-recording updateRecordUI call, so the confirm and delete
     * buttons stay hidden on the opening screen and appear after each later stop.
     */
    private boolean isFirst = true;
    private ImageView recordBtn;
    private ImageView switchCamera;
    private boolean isFromAuth = false;
    private TextView tv_type_local;
    private TextView tv_type_camera;
    private String from;
    private WTBeauty mWTBeauty;
    private DialogFragment mBeautyDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the base class already holds this list during
        // its own onCreate.
        super.permissionManifest = permissionManifest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_video_activity);
        // parseIntent must run before findViews, which reads isFromAuth to decide whether the type
        // switch and beauty button are shown.
        parseIntent();
        findViews();
        // In this branch the SDK is never created, so mWTBeauty stays null and the lifecycle
        // methods skip it; only the picker is offered.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            selectSavedVideo();
        } else {
            initActionBar();
            setViewsListener();
            updateRecordUI();
            mWTBeauty = new WTBeauty();
            // 初始化SDK数据
            mWTBeauty.initData(this);
            //获取权限
            doGetAudioRecordPermission();
        }
    }

    private void doGetAudioRecordPermission() {
        AudioRecord audioRecord = null;
        // The buffer is twice the minimum size the platform reports for 44100 Hz with the given
        // channel and encoding arguments.
        int recordingBufferSize =
                AudioRecord.getMinBufferSize(44100, 16, 2) * 2;//从采集设备读取音频数据到缓冲区的总大小范围
        final int[] START_RECORDING_AUDIO_SOURCES = new int[]{
                MediaRecorder.AudioSource.MIC,//麦克风音频源
                MediaRecorder.AudioSource.DEFAULT,//默认音频源
                MediaRecorder.AudioSource.CAMCORDER,//相机旁边的麦克风
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,//语音通信，VOIP声学或回声消除器可用，自动增益控制
                MediaRecorder.AudioSource.VOICE_RECOGNITION//语音识别VOR模式，如果是用，VOR输入是不处理的
        };
        // Sources are tried in array order. One whose AudioRecord fails to initialize is released,
        // one that throws is dropped, and the loop stops at the first that works.
        for (int audioSource : START_RECORDING_AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(
                        audioSource,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        recordingBufferSize);
                //使用AudioRecord.getState()检测麦克风状态 如果麦克风当前不可用，报错
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord = null;
            }
            if (audioRecord != null) break;
        }
        // If no source worked, nothing further happens; otherwise recording is started and stopped
        // at once and the object released, so no audio is read and the microphone is not held.
        if (audioRecord != null) {
            audioRecord.startRecording();
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * Shows the panel only when it exists (it is null in the auth flow) and is not already
     * attached, so repeated taps do not add it twice.
     */
    public void showBeautyPanel() {
        if (mBeautyDialogFragment != null) {
            if (!mBeautyDialogFragment.isAdded()) {
                //没有添加到activity
                mBeautyDialogFragment.show(getSupportFragmentManager(), "");
            }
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
        if (bundle != null) {
            filename = bundle.getString(EXTRA_DATA_FILE_NAME);
            // Defaults to false when the extra is absent, which keeps the type switch and beauty
            // button visible.
            isFromAuth = bundle.getBoolean(EXTRA_DATA_FROM_AUTH, false);
            from = bundle.getString("EXTRA_DATA_FROM");
        }
    }

    private void findViews() {
        recordingTimeTextView = findViewById(R.id.record_times);
        progressBar = findViewById(R.id.progress);
        recordBtn = findViewById(R.id.record_btn);
        switchCamera = findViewById(R.id.switch_cameras);
        findViewById(R.id.videoView).setVisibility(View.GONE);
        tv_type_local = findViewById(R.id.tv_type_local);
        tv_type_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSavedVideo();
            }
        });
        tv_type_camera = findViewById(R.id.tv_type_camera);
        // The camera tab is highlighted because the screen opens in camera mode; the local tab
        // opens the picker instead.
        tv_type_camera.setTextColor(getResources().getColor(R.color.global_color));
        if (isFromAuth) {
            findViewById(R.id.linear_type).setVisibility(View.GONE);
            findViewById(R.id.iv_beauty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_beauty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBeautyPanel();
                }
            });

            // Created only in the non-auth branch, so getBeautyDialogFragment returns null when
            // isFromAuth is true.
            mBeautyDialogFragment = new BeautyDialogFragment();
        }
    }

    /**
     * Picks one video and reads its duration in milliseconds and its size in bytes with
     * FFmpegMediaMetadataRetriever. The video is returned only if both fall within the limits.
     */
    private void selectSavedVideo() {
        com.renredex.imagepicker.AndroidImagePicker.getInstance().pickSingleVideo(this, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                try {
                    String sdcardPath = items.get(0).path;
                    FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                    retriever.setDataSource(sdcardPath);
                    String durationValue = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                    String fileSizeValue = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FILESIZE);
                    retriever.release();
                    // Missing metadata makes valueOf throw, and the catch below only prints it,
                    // leaving the activity open unless the room condition applies.
                    int duration = Integer.valueOf(durationValue);
                    long fileSize = Long.valueOf(fileSizeValue);
                    // For "dynamic" the allowed length is 5000 to 30000 ms; any other value allows
                    // 5000 to 180000 ms. Both cap the size at 50 * 1024 * 1024 = 52428800 bytes.
                    // Example: a 45000 ms clip passes only when from is not "dynamic".
                    if ("dynamic".equals(from)) {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 30000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于30秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fileSize > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 180000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于3分钟", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fileSize > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("local_path", items.get(0).path);
                    setResult(RESULT_OK, intent);
                    BeautyCaptureVideoActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In the room case this screen exists only to pick, so it closes whether the
                    // pick succeeded, was rejected or failed.
                    if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                        finish();
                    }
                }
            }
        });
    }

    private void initActionBar() {
        checkMultiCamera();
    }

    private void setViewsListener() {
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, a tap stops the take only once duration, updated each tick by
                // the runnable, exceeds 6000 ms; otherwise a toast is shown and recording
                // continues.
                if (recording) {
                    if (duration > 6000) {
                        stopRecorder();
                    } else {
                        ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频录制时间不足5s");
                    }
                } else {
                    startRecorder();
                }
            }
        });
        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideo();
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWTBeauty().onDestroy();
                finish();
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
    }

    private void switchCamera() {
        mWTBeauty.switchCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isOnPause is set on the first onPause, so in the room case the screen closes when it
        // returns from the background.
        if (isOnPause && (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom())) {
            finish();
            return;
        }

        if (permissionCheck(permissionManifest, 1)) {
            //没有权限不进行初始化
            if (mWTBeauty != null) {
                mWTBeauty.onResume();
            }
        }

        // Keeps the screen on while visible; onPause clears the flag by passing 0 for the same
        // mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A take interrupted by leaving the screen is stopped and returned as a finished result
        // rather than discarded.
        if (recording) {    // 正在录制切到后台
            stopRecorder();
            sendVideo();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back stops any take but returns RESULT_CANCELED, so the file at filename is not handed
        // back.
        if (recording) {    // 正在录制时返回
            stopRecorder();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Resets the controls to the state before recording after cancelRecord; the type switch
     * reappears only outside the auth flow.
     */
    public void recoveryUI() {

        recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
        findViewById(R.id.delete_btn).setVisibility(View.GONE);
        findViewById(R.id.yes_btn).setVisibility(View.GONE);
        progressBar.setProgress(0);
        if (!isFromAuth) {
            findViewById(R.id.linear_type).setVisibility(View.VISIBLE);
        }
    }

    public void updateRecordUI() {
        if (recording) {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_zanting);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.yes_btn).setVisibility(View.GONE);
        } else {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
            if (isFirst) {
                findViewById(R.id.delete_btn).setVisibility(View.GONE);
                findViewById(R.id.yes_btn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.yes_btn).setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    private long start;
    private long end;

    private boolean recording = false;// 是否正在录制
    private long duration = 0L;
    private boolean canRecord = true;

    private boolean isOnPause = false;
    private void startRecorder() {
        // canRecord is cleared after a successful start and set again only by cancelRecord, so the
        // user gets one take until they delete it.
        if (!canRecord) return;

        try {
            switchCamera.setVisibility(View.GONE);
            findViewById(R.id.linear_type).setVisibility(View.GONE);
            // If the SDK throws, the method returns before recording, start and canRecord change,
            // so the user can tap again.
            mWTBeauty.startRecordFile(filename);
        } catch (Exception e) {
            Log.e(TAG, "start MediaRecord failed: " + e);
            Toast.makeText(this, R.string.start_camera_to_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recording = true;
        start = new Date().getTime();
        // The first tick runs one second after the start, and the runnable then reschedules
        // itself.
        handler.postDelayed(runnable, 1000);
        recordingTimeTextView.setText("");
        updateRecordUI();

        canRecord = false;
    }

    private void stopRecorder() {
        mWTBeauty.stopRecordFile();
        // Removing the callback stops the ticks, so duration keeps the value from the last tick,
        // which sendVideo returns.
        handler.removeCallbacks(runnable);

        recording = false;
        updateRecordUI();
    }

    private void sendVideo() {
        Intent intent = new Intent();
        // duration is elapsed milliseconds as a long, measured by the runnable; it is 0 if no tick
        // has run.
        intent.putExtra("duration", duration);
        intent.putExtra("path", filename);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelRecord() {
        // Deletes the file and clears the time. It shows the camera switch again when more than
        // one camera exists and re-enables recording.
        AttachmentStore.delete(filename);
        duration = 0L;
        recordingTimeTextView.setText("");
        checkMultiCamera();
        recoveryUI();
        canRecord = true;
    }

    public void checkMultiCamera() {
        // Camera.getNumberOfCameras exists from API level 9, so older devices never show the
        // switch button.
        if (Build.VERSION.SDK_INT >= 9) {
            if (Camera.getNumberOfCameras() > 1) {
                switchCamera.setVisibility(View.VISIBLE);
            } else {
                switchCamera.setVisibility(View.GONE);
            }
        } else {
            switchCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Ticks once a second while recording: duration is the wall-clock time since start, and
     * progress is whole seconds, truncated. Example: 30999 ms gives 30 and the tick reschedules.
     * 31000 ms or more gives 31, which reaches VIDEO_TIMES + 1, so the take is stopped and
     * returned automatically.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            end = new Date().getTime();
            duration = end - start;
            int progress = (int) (duration / 1000);
            recordingTimeTextView.setText(progress + "秒");
            progressBar.setProgress(progress);
            if (progress >= VIDEO_TIMES + 1) {
                stopRecorder();
                sendVideo();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
}
