/*
 * Floats a small, draggable video-preview window over other apps during a dating session and sends
 * a room heartbeat every few seconds while it runs. onCreate inflates the view and computes its
 * size and start position. onStartCommand then either adds the window and starts the heartbeat at
 * once, or, for type "resumen", builds a SpeedDatingPushFloatingHelpter whose publish callback
 * requests the start of dating and, on success, starts the heartbeat, begins publishing and only
 * then adds the window. A short tap on the window or the close button leads to SpeedDatingActivity
 * and stops the service, whose onDestroy removes the window, cancels the heartbeat and restarts
 * the application heartbeat if none is running.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.benqu.wutasdk.view.WTTextureView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.room.Helper.SpeedDatingPushFloatingHelpter;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public class DatingFloatingService extends Service {

    private static final String TAG = "DatingFloatingService";
    private View mPopView;
    private View mCloseView;
    private WTTextureView mWTTextureView;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private int HearBeatInterval = 3; //每隔3s发送一次心跳
    /**
     * Window size in px: the preview size plus 8dp. It is set in initView and used both for the
     * start position and to clamp drags.
     */
    private int mPopHeight;
    private int mPopWidth;
    private float mPrevX;
    private float mPrevY;
    private float mDownX, mDownY;
    /**
     * Largest allowed y, which is the screen height minus the status bar and the window height. It
     * is also the starting y, so the window opens at the bottom.
     */
    private int mBottom;
    private int mWidth;
    private int mHeight;
    /**
     * Used only to post and cancel mHeartBeatRun.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Set only on the "resumen" path; while it is null the heartbeat falls back to created_in_id
     * for the room id.
     */
    private SpeedDatingPushFloatingHelpter mHelper;
    private String type;
    /**
     * Guards against adding mPopView twice across onStartCommand and onBind; adding an already
     * attached view makes WindowManager throw.
     */
    private boolean isShow = false;
    private boolean isMove = false;
    private String created_in_id;
    /**
     * Time of ACTION_DOWN in ms, compared on ACTION_UP to tell a tap (under 200 ms) from a long
     * press.
     */
    private BigDecimal mStartClickTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initLayoutParams reads mPopWidth/mPopHeight from initView and needs
        // mWindowManager for the display metrics.
        initView(this);
        initWindowManager(this);
        initLayoutParams(this);
        initDrag();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart; nothing is shown in that case.
        if (intent == null) return START_REDELIVER_INTENT;
        // Only the first start reads the extras; later start commands while shown are ignored.
        if (!isShow) {
            type = intent.getStringExtra("type");
            created_in_id = intent.getStringExtra("created_in_id");
            // On this path the window is not added yet; startDatingSuccess adds it once the server
            // accepts.
            if ("resumen".equals(type)) {
                resumen();
            } else {
                initHeartBeat();
                mWindowManager.addView(mPopView, mLayoutParams);
                RoomApiManager.setPreviewView(mWTTextureView);
            }

            isShow = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void resumen() {
        mHelper = new SpeedDatingPushFloatingHelpter(this);
        // When the helper reports it is ready to publish, the start-dating request is sent.
        mHelper.setPublishCallBack(() -> autoStartDating());
        mHelper.initView(mWTTextureView);
        mHelper.initData();
    }

    /**
     * Binding returns no interface but still shows the window if it is not already shown.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (!isShow) {
            mWindowManager.addView(mPopView, mLayoutParams);
            RoomApiManager.setPreviewView(mWTTextureView);
            isShow = true;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWindowManager != null) {
            try {
                // Throws when the view was never attached, as on the "resumen" path when the start
                // request failed; the exception is caught so cleanup continues.
                mWindowManager.removeViewImmediate(mPopView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isShow = false;
        removeHeartBeat();
    }

    private void autoStartDating() {
        startDating();
    }

    private void startDating() {
        String url = ApiUtils.getApiRoomStartDating();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // Only a response that showErrorCode does not flag is parsed and acted on.
                if (!MySingleton.showErrorCode(this, response)) {
                    StartDating startDating = JSON.parseObject(response.toString(), StartDating.class);
                    MyApplication.getInstance().mStartDating = startDating;
                    startDatingSuccess(startDating);
                }
            } catch (Exception e) {
                // A parse failure or a network error stops the service, so no window is shown for
                // a failed start.
                stopSelf();
                e.printStackTrace();
            }
        }, error -> {
            stopSelf();
        });

        // 5000 ms timeout, zero retries, backoff multiplier 1: a single attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void startDatingSuccess(StartDating startDating) {
        // The topic must be set before startPush calls subscribe.
        mHelper.setDating_server_topic(startDating.getDating_server_topic());
        //开始心跳
        initHeartBeat();
        //初始化直播
        String stream_id = startDating.getStream_id();
        // The mic is enabled only for the exact string "1".
        boolean mic = "1".equals(startDating.getMic());
        startPush(stream_id, mic);
        //添加window
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_START_DATING;
        mWindowManager.addView(mPopView, mLayoutParams);
    }

    private void initHeartBeat() {
        // 有心跳就先移除再执行，避免有2个心跳
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        // The first beat fires after 3 × 1000 = 3000 ms, not immediately.
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    private void startPush(String stream_id, boolean mic) {
        // Subscribes first, then starts both publish paths for the same stream id.
        mHelper.subscribe();
        mHelper.startPublishing(stream_id, mic);
        mHelper.trtcStartPublish(stream_id);
    }


    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.dating_floating_layout, null);
        mWTTextureView = mPopView.findViewById(R.id.textureView);
        mCloseView = mPopView.findViewById(R.id.close);
        mCloseView.setOnClickListener(v -> {
            // Ignored while the video-match dialog is showing.
            if (RobToChatDialogHelper.getInstance().isVideoMatchShowing())
                return;
            // Clears the global dating, leaves the room and asks SpeedDatingActivity to end the
            // dating; NEW_TASK is required to start an activity from a Service.
            MyApplication.getInstance().mStartDating = null;
            new AVChatManager().logoutRoom();
            Intent intent = new Intent(this, SpeedDatingActivity.class);
            intent.putExtra("from", "floating");
            intent.putExtra("action", "end_dating");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        });

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Preview is one fifth of the screen width in 9:16 portrait, e.g. 1080 px wide gives 216 ×
        // 384; at density 3 the window becomes 240 × 408.
        int width = screenWidth / 5;
        int height = (width * 16) / 9;

        mPopHeight = dpToPx(8) + height;
        mPopWidth = dpToPx(8) + width;

        // The cast assumes the texture view's parent in dating_floating_layout is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWTTextureView.getLayoutParams();
        params.width = width;
        params.height = height;
        mWTTextureView.setLayoutParams(params);
    }

    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams(Context context) {
        // The window type given here is replaced just below. FLAG_NOT_FOCUSABLE leaves key input
        // to the app beneath.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels;
        mHeight = displayMetrics.heightPixels;
        // Places the window 16dp from the right edge, e.g. 1080 − 240 − 48 = 792 at density 3.
        mLayoutParams.x = (mWidth - mPopWidth) - dpToPx(16);
        int statuBarHeight = 0;
        // If the status bar height cannot be read, 0 is used.
        try {
            statuBarHeight = OtherUtils.getStatusBarHeight(this);
        } catch (Exception e) {
        }
        // e.g. 1920 − 72 − 408 = 1440.
        mBottom = mHeight - statuBarHeight - mPopHeight;
        mLayoutParams.y = mBottom;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        // Raw screen coordinates are used because view-relative ones shift as the
                        // window itself moves.
                        mPrevX = mDownX = event.getRawX();
                        mPrevY = mDownY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is taken from the previous event, not from the down point,
                        // and added to the current window position.
                        float offsetX = event.getRawX() - mPrevX;
                        float offsetY = event.getRawY() - mPrevY;
                        mLayoutParams.x = (int) (mLayoutParams.x + offsetX);
                        mLayoutParams.y = (int) (mLayoutParams.y + offsetY);
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        // Clamps x to [0, mWidth − mPopWidth] and y to [0, mBottom], e.g. x at
                        // most 1080 − 240 = 840.
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }
                        if (mLayoutParams.x > mWidth - mPopWidth) {
                            mLayoutParams.x = mWidth - mPopWidth;
                        }
                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        if (mLayoutParams.y > mBottom) {
                            mLayoutParams.y = mBottom;
                        }
                        try {
                            // Can fail while the view is not attached, as on the "resumen" path
                            // before the server reply; the exception is caught.
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Moving more than 10 px from the down point marks the gesture as a
                        // drag, which suppresses the tap.
                        boolean dragged = (Math.abs(event.getRawX() - mDownX) > 10) | (Math.abs(event.getRawY() - mDownY) > 10);
                        if (dragged) isMove = true;


                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        //点击悬浮框回到约会界面
                        BigDecimal endClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // A tap needs no drag and under 200 ms from down to up, e.g. 150 ms passes
                        // while 250 ms is ignored.
                        if (isMove || Math.abs(endClickTime.subtract(mStartClickTime).floatValue()) >= 200)
                            return false;
                        // Ignored while the video-match dialog is showing.
                        if(RobToChatDialogHelper.getInstance().isVideoMatchShowing())
                            return false;
                        // Leaves the room and detaches the preview before handing over to the
                        // activity.
                        new AVChatManager().logoutRoom();
                        RoomApiManager.setPreviewView(null);
                        toDatingActivity();
                        break;
                }
                return false;
            }
        });
    }


    private void toDatingActivity() {
        // Unlike the close button, no "action" extra is set, so the activity is only reopened.
        // stopSelf triggers onDestroy, which removes the window.
        Intent intent = new Intent(this, SpeedDatingActivity.class);
        intent.putExtra("from", "floating");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }


    /**
     * Holds the service only through a WeakReference.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DatingFloatingService> mSpeedDatingPushFragment;

        MyHandler(DatingFloatingService speedDatingPullFragment) {
            mSpeedDatingPushFragment = new WeakReference<>(speedDatingPullFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DatingFloatingService speedDatingPullFragment = mSpeedDatingPushFragment.get();
            if (!(speedDatingPullFragment == null)) {
            }
        }
    }

    private void close() {
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        String url = ApiUtils.getApiRoomEndDating();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            toDatingActivity();
        }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void stopPush() {
        MqttReceiver.getInstance().unSubscribe();
        RoomApiManager.stopPublishing();
        RoomApiManager.setClientRole(2);
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcMuteLocalVideo(true);
    }

    private void launchAct() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskList) {
            //找到本程序的包名
            if (info.topActivity.getPackageName().equals(getPackageName())) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(getPackageName(), info.topActivity.getClassName()));
                startActivity(intent);
                break;
            }
        }

    }

    /**
     * Uses the system display density and truncates, e.g. 8dp at density 2.75 gives 22 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * 停止悬浮窗心跳，并恢复全局心跳
     */
    private void removeHeartBeat() {
        // Restores the application heartbeat only if none is running, then cancels this service's
        // own heartbeat.
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }


    /**
     * 实现定时发送心跳
     */
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            // 心跳逻辑
            // 用户性别为2且不在约会状态时停止心跳
            if (PreferenceManager.getInstance().getUserGender() == 2
                    && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                removeHeartBeat();
                return;
            }
            String id;
            // Without a helper the room id comes from the created_in_id extra; otherwise the
            // helper supplies it.
            if (mHelper == null) {
                id = created_in_id;
            } else {
                id = mHelper.getRoomId();
            }
            // The request is asynchronous, so the next beat is scheduled whatever its outcome.
            heartBeat(id);
            // 移除心跳
            if (MyApplication.hasHeartBeat) {
                MyApplication.getInstance().removeHeartBeat();
            }
            // Reschedules itself every 3000 ms; only removeHeartBeat ends the chain.
            mHandler.postDelayed(this, HearBeatInterval * 1000);
        }
    };

    private void heartBeat(String id) {
        // The room id is appended unencoded into the action string passed to getApiUserInfo.
        String url = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=dating&created_in_id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // This callback reads err_code from the outer response when showErrorCode handles
                // an error.
                if (!MySingleton.showErrorCode(DatingFloatingService.this, response, "", innerResponse -> {
                    String errCode = response.optString("err_code");
                    // chat_stop 聊天用户同时停止聊天情况处理，只有用户性别为2时才走下面逻辑
                    if (("chat_stop".equalsIgnoreCase(errCode)
                            && PreferenceManager.getInstance().getUserGender() == 2) ||
                            "uid_or_token_err".equalsIgnoreCase(errCode)) {
                        // Resets global dating state and stops a later float window from showing.
                        // A failure here is swallowed so that stopSelf still runs.
                        try {
                            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
                            MyApplication.getInstance().mStartDating = null;
                            MyApplication.getInstance().mIsNeedToShowDatingFloatWindow = false;
                            new AVChatManager().logoutRoom();
                        } catch (Exception e) {
                        }
                        stopSelf();
                    }
                })) {
                    // A non-error response without "action" is ignored.
                    if (!response.has("action")) return;
                    String action = response.getString("action");
                    if ("room/join-dating".equals(action)) {
                        PreferenceManager.getInstance().getUserGender();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }, error -> MySingleton.showVolleyError(this, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


}
