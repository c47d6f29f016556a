/*
 * Shows an incoming pop-up video-chat invitation built from the RoomPopVideoChat held by the
 * PopVideoChatHelper singleton. It fills the profile views, plays the caller's preview stream,
 * rings and arms a display timeout. The popup closes through the refuse button, the timeout, an
 * END_DATING message on the observed topic, or the reply to the accept request, and every path
 * runs the cleanup in the overridden finish. All closing paths except a successful or "no_coin"
 * accept reply report a cancel reason to the server and schedule the helper to show the next popup
 * after the configured interval. The shared handler and finishRun link the timeout to accept,
 * which removes it while the request is pending.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.TRTCLivePlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 视频聊天弹窗
 */
public class PopVideoChatActivity extends BaseActivity implements Observer {
    /**
     * Created on the thread that builds the activity, so finishRun runs there; finish removes
     * finishRun so a closed popup does not fire it again.
     */
    private Handler handler = new Handler();

    /**
     * Timeout action that behaves like a remote cancel: it closes, shows a toast, reports reason
     * "1" and queues the next popup. It is posted from initData and posted again after a "no_coin"
     * reply.
     */
    private Runnable finishRun = new Runnable() {
        @Override
        public void run() {
            finish();
            ToastUtils.getInstance().showToast("对方已取消");
            popChatCancel("1");
            popVideoChatHelperDelayedStart();
        }
    };

    private boolean isVideoChat = false; // 是否点击视频聊  true表示点击视频聊便不可以继续点击

    // 仅允许视频申请的权限
    public static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set first because setWindowAttributes and initData both look up views
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_video_chat);
        hideStatusBar();
        setWindowAttributes();

        initData();

        subscribe();
    }

    @Override
    protected void setWindowAttributes() {
        // On KitKat and later, content is drawn under the status bar, so the status_bar view is
        // resized to the real bar height to keep the content below it. On Lollipop and later the
        // bar is made transparent, and on Marshmallow and later the second setSystemUiVisibility
        // call replaces the first to add dark status icons. Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //透明状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//1280
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //状态栏图标和字体颜色
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//9472
                }
            } else {
                //透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // The params are cast to ConstraintLayout.LayoutParams, so status_bar must be a direct
            // child of a ConstraintLayout.
            View status_bar = findViewById(R.id.status_bar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) status_bar.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            status_bar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the current popup from the helper singleton, which must already hold one with
     * user_data and pop_param, since neither is null-checked. The location text prefers
     * distance_text and falls back to city when that is empty.
     */
    public void initData() {
        RoomPopVideoChat roomPopVideoChat = PopVideoChatHelper.getInstance().getRoomPopVideoChat();
        RoomPopVideoChat.UserDataBean userData = roomPopVideoChat.getUser_data();
        ((SimpleDraweeView) findViewById(R.id.avatar)).setImageURI(OtherUtils.getFileUrl(userData.getAvatar()));
        ((TextView) findViewById(R.id.video_chat_price)).setText(Html.fromHtml(userData.getVideo_bottom_text()));
        ((TextView) findViewById(R.id.nickname)).setText(userData.getNickname());
        ((TextView) findViewById(R.id.id)).setText("ID: " + userData.getId());
        // The layout is cleared and then rebuilt from the tag list; a null list leaves it empty.
        FlowLayout flowLayout = findViewById(R.id.speed_loading_describe);
        flowLayout.removeAllViews();
        if (userData.getTag_list() != null) {
            for (RoomPopVideoChat.UserDataBean.TagListBean tagListBean : userData.getTag_list()) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.fragment_speed_dating_describe, flowLayout, false);
                textView.setText(tagListBean.getName());
                textView.setBackgroundDrawable(getSelectedBg(tagListBean.getColor()));
                flowLayout.addView(textView);
            }
        }
        ((TextView) findViewById(R.id.locationAndAge)).setText((TextUtils.isEmpty(userData.getDistance_text()) ? userData.getCity() : userData.getDistance_text()) + " " + userData.getAge() + "岁");
        ((TextView) findViewById(R.id.sign)).setText(userData.getSign());

        // Refuse reports reason "2", which popChatCancel's comment defines as a refusal, and shows
        // no toast because the user closed the popup.
        findViewById(R.id.ll_refuse).setOnClickListener(v -> {
            finish();
            popChatCancel("2");
            popVideoChatHelperDelayedStart();
        });
        // Accept only sends the request; the popup stays open until the reply decides what
        // happens.
        findViewById(R.id.ll_receive).setOnClickListener(v -> {
            startVideoChat();
        });

        // startPlay returns quietly when the id or URL is empty, so the popup then shows no
        // preview but still rings and times out.
        startPlay(this, (FrameLayout) findViewById(R.id.videoLayout), userData.getId(), userData.getDating_play_url());

        // 设置声音界面响铃
        AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
        // Ringing continues on the music stream until finish stops it.
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

        // display_time is in whole seconds, so "15" gives 15000 ms before finishRun closes the
        // popup as a cancel.
        int ms = Integer.valueOf(roomPopVideoChat.getPop_param().getDisplay_time()) * 1000;
        handler.postDelayed(finishRun, ms);
    }

    /**
     * The stream is keyed by userId, and stopPlay uses the same id to end it.
     */
    public void startPlay(Context context, FrameLayout videoLayout, final String userId, String playUrl) {
        if (context == null || videoLayout == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(playUrl)) {
            return;
        }
        TRTCLivePlayer.startPlay(context, videoLayout, userId, playUrl, true, new TRTCListener() {
            @Override
            public void onFirstVideoFrame(String frameUserId, int streamType, int width, int height) {
                super.onFirstVideoFrame(frameUserId, streamType, width, height);

            }
        });
    }

    public void stopPlay(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        TRTCLivePlayer.stopPlay(userId);
    }

    /**
     * Builds a pill-shaped chip background with a 100 dp corner radius. Colours are accepted with
     * or without a leading '#', so "ff6a6a" becomes "#ff6a6a"; Color.parseColor throws
     * IllegalArgumentException for text it cannot parse.
     */
    private GradientDrawable getSelectedBg(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(OtherUtils.dpToPx(100));
        if (color.startsWith("#")) {
            gradientDrawable.setColor(Color.parseColor(color));
        } else {
            gradientDrawable.setColor(Color.parseColor("#" + color));
        }
        return gradientDrawable;
    }

    /**
     * Registers for messages only when the user data carries a non-empty dating topic. The
     * activity becomes an observer of SpeedDatingMsgHelper, so forwarded messages reach update.
     */
    private void subscribe() {
        RoomPopVideoChat roomPopVideoChat = PopVideoChatHelper.getInstance().getRoomPopVideoChat();
        RoomPopVideoChat.UserDataBean userData = roomPopVideoChat.getUser_data();
        if (userData.getDating_server_topic() != null && !userData.getDating_server_topic().isEmpty()) {
            SpeedDatingMsgHelper.getInstance().addObserver(this);
            MqttReceiver.getInstance().subscribe(userData.getDating_server_topic());
        }
    }

    /**
     * Uses the same topic check as subscribe, so it undoes only a registration that subscribe
     * could have made. It is called from finish, and MqttReceiver.unSubscribe is given no topic.
     */
    private void unSubscribe() {
        RoomPopVideoChat roomPopVideoChat = PopVideoChatHelper.getInstance().getRoomPopVideoChat();
        RoomPopVideoChat.UserDataBean userData = roomPopVideoChat.getUser_data();
        if (userData.getDating_server_topic() != null && !userData.getDating_server_topic().isEmpty()) {
            SpeedDatingMsgHelper.getInstance().deleteObserver(this);
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    // 开启视频聊
    private void startVideoChat() {
        // Request code 7 is handled in onRequestPermissionsResult, which calls this method again
        // once every returned permission is granted.
        if (permissionCheck(permissionManifest, 7)) {
            if (isVideoChat) {
                return;
            }
            // Set before the request so repeated taps send only one start call. It is reset only
            // on "no_coin", which leaves an open popup for another try and restarts its display
            // timeout. Every other failure closes it. The timeout is held while the call is set up.
            isVideoChat = true;
            handler.removeCallbacks(finishRun);

            RoomPopVideoChat roomPopVideoChat = PopVideoChatHelper.getInstance().getRoomPopVideoChat();
            RoomPopVideoChat.UserDataBean userData = roomPopVideoChat.getUser_data();
            // Starts the call to the shown user with the DATING create type and the "pop_chat"
            // source.
            AVChatController.getInstance().startVideoChat(this, userData.getId(), CreateInType.DATING.getValue(), "pop_chat", new AVChatController.ApiCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // A reply counts as an error only when status is present, is not "ok", and
                        // err_code is present. Any other reply, including one with no status,
                        // counts as accepted and simply closes the popup.
                        if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                            if (TextUtils.equals(jsonObject.optString("err_code"), "no_coin")) {
                                isVideoChat = false;
                                if (!isFinishing()) {
                                    // Arms the full display time again, not the remaining time, so
                                    // display_time "15" gives another 15 s.
                                    handler.postDelayed(finishRun, Integer.valueOf(roomPopVideoChat.getPop_param().getDisplay_time()) * 1000);
                                }
                            } else {
                                finish();
                                ToastUtils.getInstance().showToast("对方已取消");
                                popChatCancel("1");
                                popVideoChatHelperDelayedStart();
                            }
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is handled like a remote cancel but without the toast.
                    finish();
                    popChatCancel("1");
                    popVideoChatHelperDelayedStart();
                }
            });
        }
    }

    // 开始接口：弹窗聊天开始下一个
    private void popVideoChatHelperDelayedStart() {
        // interval is in seconds, so "30" starts the next popup 30000 ms after this one closes. A
        // new Handler on the calling thread schedules it, so removing finishRun from the
        // activity's handler does not cancel it.
        int ms = Integer.valueOf(PopVideoChatHelper.getInstance().getRoomPopVideoChat().getPop_param().getInterval()) * 1000;
        new Handler().postDelayed(() ->
                PopVideoChatHelper.getInstance().start(PopVideoChatActivity.this), ms);
    }

    // 接口：弹窗聊天[主播]取消
    // type 原因  1：不在线，未接通 2：拒绝
    private void popChatCancel(String type) {
        // The query carries the reason type and the shown user's id as to_uid; a refusal sends
        // "&type=2&to_uid=<id>".
        String apiCoinPopChatCancel = ApiUtils.getApiCoinPopChatCancel("&type=" + type + "&to_uid=" + PopVideoChatHelper.getInstance().getRoomPopVideoChat().getUser_data().getId());
        // A response is passed only to MySingleton.showErrorCode for display, and an error
        // response is ignored.
        JsonObjectRequest request = new JsonObjectRequest(apiCoinPopChatCancel,
                null,
                jsonObject -> {
                    try {
                        MySingleton.showErrorCode(PopVideoChatActivity.this, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> {
                });
        // Uses a 5000 ms initial timeout and up to 3 retries. With multiplier 1, Volley doubles
        // the timeout on each retry: 5 s, 10 s, 20 s, 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            handleCustomMsg((String) arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a JSON object whose "type" is a string matching END_DATING's key (ignoring case) closes
     * the popup. Other types are ignored, and non-object JSON or malformed text throws inside the
     * try and is printed.
     */
    private void handleCustomMsg(String message) {
        try {
            JSONObject jsonObject = null;
            JSONTokener jsonTokener = new JSONTokener(message);
            jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.opt("type") != null && jsonObject.get("type") instanceof String) {
                String type = jsonObject.getString("type");
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    // Uses the same remote-cancel path as the timeout, reporting reason "1" and
                    // queuing the next popup.
                    finish();
                    ToastUtils.getInstance().showToast("对方已取消");
                    popChatCancel("1");
                    popVideoChatHelperDelayedStart();
                }
            }

        } catch (Exception ed) {
            ed.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7:
                boolean valPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    // Only camera, audio and write storage show a toast;
                    // other denied permissions fail silently.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        valPermission = false;
                        int tipInfo = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            tipInfo = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            tipInfo = R.string.no_camera_permission;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            tipInfo = R.string.no_camera_permission;
                        }
                        if (tipInfo != 0) {
                            Toast.makeText(this, tipInfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (valPermission) {
                    startVideoChat();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the popup closes only through refuse, accept, the timeout
        // or a remote end.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single cleanup point for every closing path: it cancels the timeout, stops the preview
     * stream, drops the message subscription and stops the ringing. Any exception is printed, so
     * super.finish in the finally block still closes the activity.
     */
    @Override
    public void finish() {
        try {
            handler.removeCallbacks(finishRun);
            stopPlay(PopVideoChatHelper.getInstance().getRoomPopVideoChat().getUser_data().getId());
            unSubscribe();
            // 取消响铃
            AVChatSoundPlayer.instance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finish();
        }
    }
}
