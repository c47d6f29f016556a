/*
 * Records a short voice clip with an optional text note and saves both to the server as a
 * quick-message setting. A start click passes the permission check, then starts the recorder and a
 * one-second timer. A stop click, or the 30-second cap, ends recording: clips under 5 seconds are
 * thrown away, and longer ones show the note box and the confirm and re-record buttons. Confirm
 * either uploads the new file and then posts the form, or posts straight away when the screen was
 * opened with an existing voice. mVoiceUrl, isReset and recordingTime carry the clip's state
 * across these steps, and resetVoice returns them all to the start.
 */
package com.pelvonor.chat.modules.new_user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.tencent.qcloud.timchat.utils.RecorderUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class UploadTheVoiceActivity extends BaseActivity implements TextWatcher {

    private ImageView mIvStartRecording, mIvStopRecording, mIvRecordRenovate, mIvRecordConfirm, mIvRecord;
    private TextView mTvRecordingTime, mTvInputNumber;
    private ConstraintLayout mClRecording;
    private EditText mEtContent;
    public SimpleDraweeView mSdvRecord;
    private View mClEditContainer;
    /**
     * The single recorder for this screen; its file path is reused for playback, deletion and
     * upload.
     */
    private RecorderUtil recorder = new RecorderUtil();
    /**
     * Starts at 1, not 0, and each timer tick adds one. The count shown and sent as "length" is
     * therefore one more than the number of elapsed ticks.
     */
    private long recordingTime = 1; //录音时间 s
    /**
     * mVoiceUrl holds the local recording path after endRecord, or the value passed in as "voice".
     * After a successful upload it is replaced by the server file name.
     */
    private String mType, mVoiceUrl, mContent;
    private int setting_id;
    /**
     * Counter text for the note: 12 characters display as "12/80". The 80 is only shown here;
     * nothing in this class enforces it.
     */
    private static final String INPUT_NUM = "%s/80";

    /**
     * Set true only by the player's onStart event. The clip tap uses it to choose between stopping
     * and starting playback.
     */
    private boolean isPlayVoice = false;
    /**
     * True when the current clip is a fresh recording that must be uploaded before posting. An
     * incoming "voice" extra clears it, so confirm posts the existing file name without uploading.
     */
    private boolean isReset = true;
    private TimerTask mMTimerTask;
    private Timer mTimer;

    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            // Dispatches on the clicked view's id; each button shares this one listener.
            switch (v.getId()) {
                case R.id.iv_start_recording:
                    //开始录音
                    mSdvRecord.setVisibility(View.VISIBLE);
                    mIvRecord.setVisibility(View.GONE);
                    checkPermissionsToVideoChat(UploadTheVoiceActivity.this);
                    break;
                case R.id.iv_stop_recording:
                    mSdvRecord.setVisibility(View.INVISIBLE);
                    mIvRecord.setVisibility(View.VISIBLE);
                    //结束录音
                    endRecord();
                    break;
                case R.id.cl_recording:
                    //播放录音
                    if (TextUtils.isEmpty(mVoiceUrl)) return;

                    // Toggle playback. While playing, stop the player and restore the static icon
                    // here, since this path does not wait for the player's onStop event.
                    if (isPlayVoice) {
                        isPlayVoice = false;
                        mSdvRecord.setVisibility(View.INVISIBLE);
                        mIvRecord.setVisibility(View.VISIBLE);

                        MediaUtil.getInstance().stop();

                    } else {
                        playVoice(mVoiceUrl);
                    }

                    break;
                case R.id.iv_record_renovate:
                    //重录
                    resetVoice();
                    break;
                case R.id.iv_record_confirm:
                    //确定录音
                    if (isReset) {
                        submitRecord();
                    } else {
                        uploadCompleted();
                    }
                    break;
            }
        }
    };


    private static final String[] permissionManifest = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_then_voice);

        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        // An existing voice means the screen edits a saved setting; isReset false makes confirm
        // skip the upload step.
        if (intent.hasExtra("voice")) {
            isReset = false;
            mVoiceUrl = intent.getStringExtra("voice");
        }
        if (intent.hasExtra("content")) {
            mContent = intent.getStringExtra("content");
        }
        if (intent.hasExtra("setting_id")) {
            // A setting_id above 0 selects the edit layout in initData. Otherwise it stays 0 and
            // the form is sent as a new setting.
            setting_id = intent.getIntExtra("setting_id", 0);
        }
        if (intent.hasExtra("length")) {
            recordingTime = intent.getLongExtra("length", 0);
        }

        initView();
        initData();
    }

    private void initView() {
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.quick_messages));
        titleBar.setOnBarClickListener(this);

        mIvStartRecording = findViewById(R.id.iv_start_recording);
        mIvStopRecording = findViewById(R.id.iv_stop_recording);
        mTvRecordingTime = findViewById(R.id.tv_recording_time);
        mTvRecordingTime.setText(String.format("%s”", recordingTime));
        mClRecording = findViewById(R.id.cl_recording);
        mClEditContainer = findViewById(R.id.cl_edit_container);
        mEtContent = findViewById(R.id.et_content);
        mEtContent.addTextChangedListener(this);
        mTvInputNumber = findViewById(R.id.tv_input_number);
        mIvRecordRenovate = findViewById(R.id.iv_record_renovate);
        mIvRecordConfirm = findViewById(R.id.iv_record_confirm);

        mIvRecord = findViewById(R.id.iv_record);
        mSdvRecord = findViewById(R.id.sdv_record);

        // Builds a "res" scheme URI for a drawable id so Fresco can load and auto-play the
        // animated recording icon. Passing the old controller lets Fresco reuse it.
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.icon_record))
                .build();

        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(mSdvRecord.getController())
                .build();

        mSdvRecord.setController(controller);

        mIvStartRecording.setOnClickListener(mNoDoubleClickListener);
        mIvStopRecording.setOnClickListener(mNoDoubleClickListener);
        mClRecording.setOnClickListener(mNoDoubleClickListener);
        mIvRecordRenovate.setOnClickListener(mNoDoubleClickListener);
        mIvRecordConfirm.setOnClickListener(mNoDoubleClickListener);

    }

    private void initData() {
        // Edit mode skips the recording buttons and shows the existing clip, note and length. New
        // mode shows only the start button until a clip exists.
        if (setting_id > 0) {
            mIvStartRecording.setVisibility(View.GONE);
            mIvStopRecording.setVisibility(View.GONE);
            mIvRecordRenovate.setVisibility(View.VISIBLE);
            mIvRecordConfirm.setVisibility(View.VISIBLE);
            mClEditContainer.setVisibility(View.VISIBLE);
            mClRecording.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mContent)) {
                mEtContent.setText(mContent);
                mTvInputNumber.setText(String.format(INPUT_NUM, mContent.length()));
            }
            mTvRecordingTime.setText(String.format("%s”", recordingTime));
        } else {
            mIvStartRecording.setVisibility(View.VISIBLE);
            mIvStopRecording.setVisibility(View.GONE);
            mIvRecordRenovate.setVisibility(View.GONE);
            mIvRecordConfirm.setVisibility(View.GONE);
            mClEditContainer.setVisibility(View.GONE);
            mClRecording.setVisibility(View.GONE);
        }
    }

    /**
     * The timer is started before the recorder. Ticks are counted only while the stop button is
     * visible, which this method makes visible first.
     */
    private void startVoice() {
        mIvStartRecording.setVisibility(View.GONE);
        mIvStopRecording.setVisibility(View.VISIBLE);
        mClRecording.setVisibility(View.VISIBLE);
        startTime();
        recorder.startRecording();
    }

    /**
     * Returns every view and field to the new-recording state. isReset becomes true, so the next
     * confirm uploads again. The recorder's cached file is deleted when it has a path.
     */
    private void resetVoice() {
        mSdvRecord.setVisibility(View.INVISIBLE);
        mIvRecord.setVisibility(View.VISIBLE);

        mClEditContainer.setVisibility(View.GONE);
        mIvRecordConfirm.setVisibility(View.GONE);
        mIvRecordRenovate.setVisibility(View.GONE);
        mClRecording.setVisibility(View.GONE);
        mIvStartRecording.setVisibility(View.VISIBLE);
        mIvStopRecording.setVisibility(View.GONE);
        mEtContent.setText("");
        mContent = "";
        recordingTime = 1;
        mTvRecordingTime.setText(String.format("%s”", recordingTime));
        isPlayVoice = false;
        isReset = true;
        mVoiceUrl = "";
        MediaUtil.getInstance().stop();
        if (!TextUtils.isEmpty(recorder.getFilePath())) {
            FileUtil.deleteCacheFile(recorder.getFilePath());
        }
    }

    /**
     * 检查权限
     */
    private void checkPermissionsToVideoChat(Context context) {
        // permissionCheck returns true when all three permissions are already granted, and
        // recording starts at once. Otherwise the listener starts it after a grant, and a denial
        // does nothing.
        if (checkPermissions((BaseActivity) context, new OnPermissionReqListener() {

            @Override
            public void onPermissionGranted() {
                startVoice();
            }

            @Override
            public void onPermissionDenied() {

            }
        })) {
            startVoice();
        }
    }

    public static boolean checkPermissions(BaseActivity context, OnPermissionReqListener reqListener) {
        // Request code 1 is passed with the shared permission list; the result arrives through
        // reqListener.
        return context.permissionCheck(permissionManifest, 1, reqListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped when the screen leaves view, and the flag is cleared so the next tap
        // starts it again.
        isPlayVoice = false;
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen goes is stopped with its timer.
        if (mTimer != null) mTimer.cancel();
        recorder.stopRecording();
    }

    private void endRecord() {
        // Cancelling both the task and the Timer stops further ticks. Hiding the stop button right
        // after makes any tick already posted to the UI thread return without counting.
        mMTimerTask.cancel();
        mTimer.cancel();
        mIvStopRecording.setVisibility(View.GONE);
        recorder.stopRecording();
        // Example: stopping after 3 ticks leaves recordingTime at 4, so the clip is deleted and
        // the screen resets. After 4 ticks it reaches 5 and is kept.
        if (recordingTime < 5) {
            LogUtil.log("将小于5s的语音缓存文件进行删除");
            resetVoice();
            FileUtil.deleteCacheFile(recorder.getFilePath());

            ToastUtils.getInstance().showToast(getString(R.string.audio_duration_not_enough));
        } else {

            mClEditContainer.setVisibility(View.VISIBLE);
            mIvRecordConfirm.setVisibility(View.VISIBLE);
            mIvRecordRenovate.setVisibility(View.VISIBLE);

            // mVoiceUrl is set to the local file only when the network is reported available;
            // otherwise it keeps its previous value.
            if (NetworkUtil.isNetAvailable(this)) {
                mVoiceUrl = recorder.getFilePath();
            } else {
                LogUtil.log("网络连接失败，请检查你的网络设置");
            }
        }
    }

    /**
     * 提交语音录制内容
     */
    private void submitRecord() {
        // The loading popup stays up through both the upload and the following post. Each failure
        // path, and the post's own callbacks, hide it.
        PopLoading.getInstance().show(UploadTheVoiceActivity.this);
        String voice = mVoiceUrl;

        UploadFileTask2 task = new UploadFileTask2(voice, true);
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                // The upload counts as successful only if the first returned item exists and has a
                // non-empty file name.
                if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(UploadTheVoiceActivity.this);
                    ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
                    return;
                }

                UploadFile uploadFile = fileItems.get(0);
                // The local path is swapped for the server file name, which uploadCompleted then
                // sends as "filename".
                mVoiceUrl = uploadFile.getFile_name();
                LogUtil.log("音频 --> " + mVoiceUrl);

                uploadCompleted();
            }

            @Override
            public void onFailure(int taskId, int errCode, int totalSize) {
                PopLoading.getInstance().hide(UploadTheVoiceActivity.this);
                ToastUtils.getInstance().showToast(getString(R.string.upload_fail));
            }
        });
    }

    /**
     * 上传成功
     */
    private void uploadCompleted() {
        Map<String, String> map = new ArrayMap<>();
        // Type "3" and the setting id are always sent, along with the current note text. Filename
        // and length are added only when a clip exists, so a form with no clip sends just the
        // text.
        map.put("type", "3");
        map.put("setting_id", String.valueOf(setting_id));
        map.put("content", mEtContent.getText().toString());
        if (!TextUtils.isEmpty(mVoiceUrl)) {
            map.put("filename", mVoiceUrl);
            map.put("length", String.valueOf(recordingTime));
        }
        //完成编辑开始请求
        post(map);
    }

    private void post(Map<String, String> map) {
        String url = ApiUtils.createAccostSetting();

        // showErrorCode returning false means no error. On that path the screen reports success,
        // returns RESULT_OK and closes. The popup is hidden either way.
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(UploadTheVoiceActivity.this, response)) {
                ToastUtils.getInstance().showToast(getString(R.string.upload_suc));
                setResult(RESULT_OK);
                finish();
            }
            PopLoading.getInstance().hide(UploadTheVoiceActivity.this);
        }, volleyError -> {
            volleyError.printStackTrace();
            PopLoading.getInstance().hide(UploadTheVoiceActivity.this);
        }, map);

        // Each attempt times out after 5000 ms, with up to 3 retries. The 1.0 multiplier keeps the
        // timeout from growing between retries.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    private void playVoice(String voice_path) {
        if (voice_path == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, getString(R.string.fail));
            return;
        }
        // An empty path, as left by resetVoice, silently does nothing. Only null shows the failure
        // toast.
        if (voice_path.equals("")) {
            return;
        }

        // Paths with fewer than four segments are ignored: "a/b/c" splits into 3 parts and
        // returns. The last segment names the cache file.
        String[] split = voice_path.split("/");
        if (split.length < 4) return;

        String fileName = split[split.length - 1];
        final String cacheFilePath = FileUtil.getCacheFilePath(fileName);
        File file = new File(cacheFilePath);
        // A cached copy is played directly. Otherwise the file is downloaded into the cache
        // directory under the same name and played from cacheFilePath once the download finishes.
        if (file.exists()) {
            playLocalVoice(cacheFilePath);
        } else {
            // The download URL is rebuilt from the part of voice_path after the host name.
            String voiceUrl = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(voice_path));

            OkHttpUtils
                    .get()
                    .url(voiceUrl)
                    .build()
                    .execute(new FileCallBack(FileUtil.getCache(), fileName) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.getInstance().showToastBottom(MyApplication.applicationContext.getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            playLocalVoice(cacheFilePath);
                        }
                    });
        }
    }


    private void playLocalVoice(String path) {
        try {
            // The event listener is set after play starts. The onStart and onStop callbacks keep
            // isPlayVoice and the two icons in step with the player.
            MediaUtil.getInstance().play(path);
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    isPlayVoice = false;
                    mSdvRecord.setVisibility(View.INVISIBLE);
                    mIvRecord.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                    mSdvRecord.setVisibility(View.VISIBLE);
                    mIvRecord.setVisibility(View.GONE);
                    isPlayVoice = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick adds one second on the UI thread; one Timer repeats the task, so mMTimerTask
     * holds the task that endRecord cancels together with the Timer. Counting starts at 1, so the
     * 30-second cap is reached after 29 ticks and endRecord runs on the UI thread.
     */
    private void startTime() {
        mTimer = new Timer();

        mTimer.schedule(mMTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTvRecordingTime.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks that run after the stop button is hidden, by endRecord or
                        // resetVoice, do not count. This stops the count from moving once
                        // recording ends.
                        if (mIvStopRecording.getVisibility() != View.VISIBLE) return;
                        recordingTime++;
                        mTvRecordingTime.setText(String.format("%s”", recordingTime));
                        if (recordingTime >= 30L) {
                            endRecord();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Updates the counter on every edit, including setText calls from initData and resetVoice.
        mTvInputNumber.setText(String.format(INPUT_NUM, charSequence.length()));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onBarBackClick() {
        // The title bar's back button goes through the same exit confirmation as the system back
        // key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It only finishes when the user confirms the quit
        // prompt, and cancel keeps the screen open.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.mass_texting_edit_quit_tips))
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.confirm))
                .setYesClickListener(v -> finish())
                .show(this);
    }

}
