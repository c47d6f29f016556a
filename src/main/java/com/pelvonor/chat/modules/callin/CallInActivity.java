package com.pelvonor.chat.modules.callin;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.dating.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.callin.model.SystemCall;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming-call screen. It is built from the JSON in the "data" extra, rings, plays a muted
 * preview video, and closes itself after the call info's retry_mtime delay unless the user answers
 * or refuses first.
 */
public class CallInActivity extends BaseActivity implements View.OnClickListener {

    private Handler mHandle = new Handler();
    private PLVideoTextureView mVideoTextureView;
    private SimpleDraweeView mSdvAvator;
    private SimpleDraweeView mSdvBackground;
    private TextView mTvSign;
    private ImageView mTvFav;
    private TextView mTvAge;
    private TextView mTvId;
    private TextView mTvName;
    private TextView mTvCoinsPerMinute;
    private LinearLayout mLlCallInUserInfo;
    private SystemCall mSystemCallInfo;
    private RefuseRunnable mRefuseRunable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_call_in);

        // Order matters. initData must run first, because initView starts the preview through
        // playVideo, which reads mSystemCallInfo. setupData needs the views that initView looks
        // up.
        initData();
        initView();
        setupData();

        new Handler().postDelayed(() -> {
            AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
            AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
        }, 50);

        mRefuseRunable = new RefuseRunnable();
        // The auto-close timer is armed only when the call info parsed. Without it, the screen
        // stays open until the user taps a button. The delay is taken as milliseconds.
        if (mSystemCallInfo != null) {
            mHandle.postDelayed(mRefuseRunable, mSystemCallInfo.getRetry_mtime());
        }
    }

    private void initView() {
        mLlCallInUserInfo = (LinearLayout) findViewById(R.id.ll_callin_info);

        // On API 19 and above, the info block is pushed down by the status bar height. Older
        // versions get no extra margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            ((LinearLayout.LayoutParams) mLlCallInUserInfo.getLayoutParams()).topMargin = statusBarHeight;
        }

        findViewById(R.id.ll_receive).setOnClickListener(this);
        findViewById(R.id.ll_refuse).setOnClickListener(this);

        mVideoTextureView = (PLVideoTextureView) findViewById(R.id.videoTextureView);
        setupVideoView();

        mSdvBackground = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        mSdvAvator = (SimpleDraweeView) findViewById(R.id.sdv_avator);
        mTvSign = (TextView) findViewById(R.id.tv_sign);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvFav = (ImageView) findViewById(R.id.tv_fav);
        mTvId = (TextView) findViewById(R.id.tv_id);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCoinsPerMinute = (TextView) findViewById(R.id.avchat_video_coins_per_minute);

        mTvFav.setOnClickListener(this);
    }

    private void setupData() {
        // Null when initData failed, in which case the views keep their layout defaults.
        if (mSystemCallInfo == null) return;

        showUrlBlur(OtherUtils.getFileUrl(mSystemCallInfo.getRoom_enter_cover()), 5, 10);
        mTvName.setText(mSystemCallInfo.getNickname());
        mTvId.setText("ID: " + mSystemCallInfo.getUid());
        mSdvAvator.setImageURI(OtherUtils.getFileUrl(mSystemCallInfo.getAvatar()));
        mTvSign.setText(mSystemCallInfo.getSign());
        mTvAge.setText(mSystemCallInfo.getAge() + "岁");

        // An is_fav of 0 shows the follow button. Any other value hides it.
        if (mSystemCallInfo.getIs_fav() == 0)
            mTvFav.setVisibility(View.VISIBLE);
        else
            mTvFav.setVisibility(View.GONE);

        mTvCoinsPerMinute.setText(Html.fromHtml(mSystemCallInfo.getVideo_chat_pric_desc()));
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String data = intent.getStringExtra("data");
                // Expects a JSON object with a "user_info" object. A missing extra, bad JSON or
                // missing key throws, and the catch below swallows it, leaving mSystemCallInfo
                // null.
                JSONObject jsonObject = new JSONObject(data);
                String str = jsonObject.getJSONObject("user_info").toString();
                mSystemCallInfo = JSON.parseObject(str, SystemCall.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cover is blurred with a box blur repeated iterations times at blurRadius. Passing the
     * old controller lets repeat calls reuse it. Any exception leaves the background unchanged.
     */
    public void showUrlBlur(String urlStr, int iterations, int blurRadius) {
        try {
            Uri uri = Uri.parse(urlStr);

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mSdvBackground.getController())
                    .setImageRequest(request)
                    .build();
            mSdvBackground.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupVideoView() {
        AVOptions options = new AVOptions();
        int codec = AVOptions.MEDIA_CODEC_SW_DECODE;

        // The prepare timeout is 10 * 1000 = 10000 ms.
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        options.setInteger(AVOptions.KEY_MEDIACODEC, codec);
        options.setInteger(AVOptions.KEY_LOG_LEVEL, 5);

        mVideoTextureView.setAVOptions(options);
        // Muted so only the ringtone is heard.
        mVideoTextureView.setVolume(0, 0);
        mVideoTextureView.setMediaController(null);
        mVideoTextureView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        mVideoTextureView.setLooping(true);

        mVideoTextureView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                return false;
            }
        });

        mVideoTextureView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                // Playback begins here once the stream is prepared.
                mVideoTextureView.start();
            }
        });

        mVideoTextureView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {

            }
        });

        mVideoTextureView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Landscape frames are rotated to fill the portrait screen. For example, 1280x720
                // gives 270 and 720x1280 gives 0.
                if (width > height) mVideoTextureView.setDisplayOrientation(270);
                else mVideoTextureView.setDisplayOrientation(0);
            }
        });

        playVideo();
    }

    private void playVideo() {
        // With no call info or an empty URL, no video plays and only the blurred cover shows.
        if (mSystemCallInfo == null) return;

        if (!TextUtils.isEmpty(mSystemCallInfo.getVideo_url()))
            mVideoTextureView.setVideoPath(mSystemCallInfo.getVideo_url());
    }

    private void stopVideo() {
        if (mVideoTextureView != null) {
            mVideoTextureView.setVideoPath(null);
            mVideoTextureView.stopPlayback();
        }
    }

    /**
     * Stops the ring, the video and any pending auto-close. It runs from onDestroy, so every way
     * out (refuse, timeout, answer) passes through it.
     */
    private void exit() {
        AVChatSoundPlayer.instance().stop();
        stopVideo();

        if (mHandle != null)
            mHandle.removeCallbacks(mRefuseRunable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refuse:
                // Stop the ring at once. The rest of the cleanup happens in onDestroy.
                AVChatSoundPlayer.instance().stop();
                finish();
            break;
            case R.id.ll_receive:
                receiveByVideoCall();
                break;
            case R.id.tv_fav:
                fav();
                break;
        }
    }

    /* 接听视频通话的 */
    private void receiveByVideoCall() {
        // Stop the ring and cancel the auto-close before the checks. Otherwise the timer could
        // finish the screen while speed dating is being ended asynchronously.
        AVChatSoundPlayer.instance().stop();
        mHandle.removeCallbacks(mRefuseRunable);
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.out_room_ann));
            finish();
            return;
        }

        // Zero means no speed dating is active. Otherwise it is ended first, and the call starts
        // from its completion callback.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            startAVCall();
        } else {
            SpeedDatingConstants.endDating(this, () -> startAVCall());
        }
    }

    private void startAVCall() {
        if (mSystemCallInfo == null) return;
        AVChatController.getInstance().startVideoChat(this, mSystemCallInfo.getUid(), CreateInType.HOME_PAGE.getValue(), new AVChatController.ApiCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The screen closes 1500 ms after a response. On error nothing happens, and since
                // the auto-close was already cancelled, the screen stays until the user leaves.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /* 关注 */
    private void fav() {
        String msg = "&fuid=" + user.getUid();
        msg += "&created_in=" + CreateInType.DATING.getValue();
        String url = ApiUtils.getApiUserFavCreate(msg);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // On success the follow button is hidden. Otherwise the server's
                            // err_msg is shown. Network errors are ignored.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(CallInActivity.this, "关注成功");
                                mTvFav.setVisibility(View.GONE);
                            } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(CallInActivity.this, jsonObject.getString("err_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // Timeout 5000 ms, 3 retries, multiplier 1. Each retry doubles the timeout: 5 s, 10 s, 20
        // s, then 40 s, for up to 4 attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void receiveBySpeedDating() {
        AVChatSoundPlayer.instance().stop();
        if  (mSystemCallInfo != null) startVideoCall(mSystemCallInfo.getUid());
    }

    private void startVideoCall(String uid) {
                AVChatController.getInstance().startVideoChat(CallInActivity.this, uid,
                        CreateInType.DATING.getValue(), new AVChatController.ApiCallBack() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Treated as failure only when "status" is present, is not "ok", and
                            // "err_code" is present. Anything else counts as success, including a
                            // missing status. A JSONException reaches neither branch.
                            if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok")
                                    && jsonObject.has("err_code")) {
                                onVideoChat(false);
                            } else {
                                onVideoChat(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVideoChat(false);
                    }
                });
    }

    public void onVideoChat(boolean success) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Timeout close. It takes the same path as refusing.
     */
    class RefuseRunnable implements Runnable {

        @Override
        public void run() {
            finish();
        }
    }
}
