/*
 * Runs the broadcaster side of a speed-dating session inside SpeedDatingActivity. It shows a start
 * or waiting layout and asks the server to start dating. On success it publishes the camera stream
 * through SpeedDatingPushHelper and sends its own heartbeat every few seconds until dating ends.
 * Session progress lives in the static MyApplication.SpeedDatingState, and the last StartDating
 * reply is kept in MyApplication so a fragment reopened from the floating window can resume it.
 * Lifecycle callbacks decide whether the stream stops, and messages from SpeedDatingMsgHelper,
 * received as an Observer, can end the session or close the screen.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPushHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.listener.StartDatingLayoutListener;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.modules.speeddating.widgets.StartDatingLayout;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeedDatingPushFragment extends BaseFragment implements View.OnClickListener, Observer, StartDatingLayoutListener {
    private static final String TAG = "SpeedDatingPushFragment";
    private View mRootView;
    private String mFrom;
    private String mActionInit;
    private Context mContext;
    private Activity mActivity;
    /**
     * MyHandler is a static class that reaches the fragment only through a weak reference; this
     * one handler carries both REFRESH_SYS_DATING_STAT messages and the posted heartbeat runnable,
     * so removing either from it cancels pending work.
     */
    private final Handler mHandler = new MyHandler(this);
    private BeautyDialogFragment beautyDialogFragment;
    /**
     * Read once when the fragment is constructed; showBeautyPanel reads MyApplication.wtEnabled
     * directly instead, so the two can differ if the global changes afterwards.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * Heartbeat period in seconds; it is multiplied by 1000 for postDelayed, so 3 gives a 3000 ms
     * gap between beats.
     */
    private int HearBeatInterval = 3;
    /**
     * Set true by startDatingSuccess and cleared when the user exits from the close menu or the
     * server reports chat_stop; onResume and the publish callback use it to restart dating.
     */
    private boolean autoStartDating = false;
    /**
     * Set in onStop and cleared at the end of onResume, so speedDatingPushHelper.onResume runs
     * only when returning from a stop and never on the first resume.
     */
    private boolean isStop = false;
    private SpeedDatingPushHelper speedDatingPushHelper;
    private StartDatingLayout mStartDatingLayout;
    private boolean mNeedClearVideoMatch = true;//是否需要清除视频邀请列表
    /**
     * Lets the non-floating publish callback switch the layout back to start only on its first
     * call.
     */
    private boolean mIsFirst = true;
    /**
     * Set only when minimizing to the floating window, so the next onStop keeps the stream running
     * and just drops this fragment's handler work.
     */
    private boolean showFloating;

    private static final int REFRESH_SYS_DATING_STAT = 102;
    /**
     * Custom message type that handleCustomMsg maps to ending dating and closing the screen.
     */
    private static final String SPEED_DATING_PUSH_CLOSE = "speed_dating_push_close";

    // 裁剪完成后上传图片，并设置为房间封面
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(final Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(mActivity);
            // The loading popup shown above is hidden on every exit path: server reply, request
            // error, an empty upload result and upload failure.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> fileItems) {
                    // Only the first uploaded file is used, and only when it has a non-empty file
                    // name; any other result falls through to the upload-failed toast below.
                    if (fileItems != null && !fileItems.isEmpty() && fileItems.get(0) != null
                            && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                        UploadFile file = fileItems.get(0);
                        // Form fields sent to the user-settings endpoint: key room_cover and the
                        // uploaded file name as its value.
                        HashMap map = new HashMap<>();
                        map.put("key", "room_cover");
                        map.put("value", file.getFile_name());
                        String apiUserSet = ApiUtils.getApiUserSet();
                        NormalPostRequest request = new NormalPostRequest(apiUserSet, response -> {
                            try {
                                PopLoading.getInstance().hide(mActivity);
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    ToastUtils.getInstance().showToast(mActivity, "设置封面成功！");
                                    // The local user copy is changed only after the server answers
                                    // with status ok (compared case-insensitively).
                                    UserHelper.getInstance().getUser().setRoom_cover(file.getFile_name());
                                } else {
                                    String errCode = response.getString("err_code");
                                    String errMsg = response.getString("err_msg");
                                    // The toast is skipped for the uid_or_token_err code; any
                                    // other error code shows err_msg.
                                    if (!errCode.equalsIgnoreCase("uid_or_token_err")) {
                                        ToastUtils.getInstance().showToast(mActivity, errMsg, 0).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, error -> {
                            PopLoading.getInstance().hide(mActivity);
                            MySingleton.showVolleyError(mActivity, error);
                        }, map);
                        // A 5 s timeout with up to three retries after the first try; Volley grows
                        // the timeout by timeout times the multiplier on each retry, so 1.0 gives
                        // 5, 10, 20 and 40 s.
                        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(request);
                        // Returning here keeps the failure handling below from hiding the popup
                        // and showing a second toast.
                        return;
                    }
                    PopLoading.getInstance().hide(mActivity);
                    ToastUtils.getInstance().showToast(mActivity, "上传文件失败");
                }

                @Override
                public void onFailure(int id, int what, int extra) {
                    PopLoading.getInstance().hide(mActivity);
                    ToastUtils.getInstance().showToast(mActivity, "图片上传失败，请重新尝试");
                }
            });
        }
    };

    @Override
    public void onBeautyClick() {
        showBeautyPanel();
    }

    @Override
    public void onStartDatingClick() {
        // Ignored while already dating, so a second tap cannot send another start request.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) return;
        startDating();
    }

    @Override
    public void onCloseExitClick() {
        // While dating, closing offers the minimize or exit menu; otherwise backPressed sees a
        // state other than START_DATING and closes at once.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            showCloseMenu();
        }else{
            backPressed();
        }
    }

    @Override
    public void onShowFloatWindowClick() {
        showFloatWindow();
    }


    private static class MyHandler extends Handler {
        private final WeakReference<SpeedDatingPushFragment> mSpeedDatingPushFragment;

        MyHandler(SpeedDatingPushFragment speedDatingPullFragment) {
            mSpeedDatingPushFragment = new WeakReference<>(speedDatingPullFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeedDatingPushFragment outer = mSpeedDatingPushFragment.get();
            if (outer == null) return;
            switch (msg.what) {
                case REFRESH_SYS_DATING_STAT:
                    // hideDatingView removes older copies before sending, so at most one of these
                    // is queued; if the fragment is still attached when it runs, nothing happens.
                    if (outer.isDetached()) {
                        outer.removeMsgSysDating();
                        outer.removeHeartBeat();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from")) mFrom = bundle.getString("from");
            if (bundle.containsKey("action")) mActionInit = bundle.getString("action");

            // Opening from the floating window (from equal to floating) keeps the pending
            // video-match list through the first hideDatingView.
            mNeedClearVideoMatch = !"floating".equals(mFrom);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and helper are built only once and reused, so publishing state survives
        // view recreation; the reused view is detached from its old parent below, since a view
        // cannot have two parents.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_push, container, false);
            speedDatingPushHelper = new SpeedDatingPushHelper(mActivity);
            // autoStartDating runs each time the helper invokes its publish callback; that is the
            // path by which a floating-window return resumes the stored session.
            speedDatingPushHelper.setPublishCallBack(() -> autoStartDating());
            initBeauty();
            initView();
            initData();
            SpeedDatingMsgHelper.getInstance().addObserver(this);

            // The state is reset to IDLE on first creation even when a stored StartDating exists;
            // that session only shows the waiting layout here and is resumed by the publish
            // callback.
            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
            StartDating startDating = MyApplication.getInstance().mStartDating;
            if (startDating != null) {
                initShowDatingView(startDating);
            }
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // The fragment is on screen again, so the floating-window flag is cleared; showFloatWindow
        // sets it back when minimizing.
        MyApplication.getInstance().mIsSpeedDatingFloatWindow = false;
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // IDLE triggers the helper's full initData; any other state only resumes the helper, and
        // only after a real stop.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
            speedDatingPushHelper.initData();
        } else {
            if (isStop) {
                speedDatingPushHelper.onResume();
            }
        }

        // startDating sends a request only in CREATED_ROOM, so this restarts a session that onStop
        // ended and does nothing while still START_DATING.
        if (autoStartDating) {
            startDating();
        } else if (MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_START_DATING && !TextUtils.equals(mFrom, "floating")) {
            hideDatingView();
        }
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        // Minimizing keeps the stream for the floating service; only queued messages and the room
        // heartbeat are dropped, which also restarts the app-level heartbeat.
        if (showFloating) {
            showFloating = false;
            removeMsgSysDating();
            removeHeartBeat();
        } else {
            // Dating is ended and publishing stopped only when SpeedDatingActivity itself is the
            // top activity; with another activity of this app on top the session keeps running.
            if (MyApplication.getInstance().getTopActivityStance() instanceof SpeedDatingActivity) {
                removeMsgSysDating();
                endDating();
                stopPush();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close and showFloatWindow also remove the observer; deleteObserver on
        // java.util.Observable does nothing for an observer already removed.
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
    }

    private void removeMsgSysDating() {
        mHandler.removeMessages(REFRESH_SYS_DATING_STAT);
    }

    private void initView() {
        ViewLive viewLive = mRootView.findViewById(R.id.vl_speed_dating_push_view);
        speedDatingPushHelper.initView(viewLive);
        mStartDatingLayout = mRootView.findViewById(R.id.start_dating_layout);
        mStartDatingLayout.setStartDatingLayoutListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    private void goHomepage(int uid) {
        Intent intent = new Intent(getContext(), HomepageActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    //初始化美颜
    private void initBeauty() {
        if (wtEnabled) {
            initWTBeauty();
        }
    }

    /**
     * The controller and dialog are linked both ways: the dialog reports beauty changes to the
     * controller through its callback, and the controller holds the dialog.
     */
    private void initWTBeauty() {
        WTBeautyController beautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(beautyController);
        beautyController.set(beautyDialogFragment);
    }

    public void showBeautyPanel() {
        if (MyApplication.wtEnabled) {
            // Showing only when not already added avoids adding the same dialog fragment twice.
            if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
                if (mActivity instanceof AppCompatActivity) {
                    beautyDialogFragment.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "BeautyDialogFragment");
                }
            }
        } else {
            // With beauty disabled, a version check runs instead of opening a panel.
            CheckUpdateVersionHelper.checkBeautyVersion(mActivity);
        }
    }

    private void initData() {
        mStartDatingLayout.initData();
    }

    private void showCloseMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getContext());
        // The minimize item appears only on API 26 and above, matching showFloatWindow, which does
        // nothing below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.addItem(1, R.string.minimize);
        }
        builder.addItem(2, R.string.exit_speed);
        builder.setOnItemClickListener(which -> {
            switch (which) {
                case 1:
                    showFloatWindow();
                    break;
                // Exit resets the layout and clears autoStartDating before ending, so a later
                // onResume will not restart; the screen itself stays open.
                case 2:
                    hideDatingView();
                    autoStartDating = false;
                    endDating();
                    break;
            }
        });
        builder.build().show();
    }

    private void clickPrivateLetter() {
        if (mActivity instanceof SpeedDatingActivity) {
            SpeedDatingPushPrivateLetterFragment privateLetterFragment = ((SpeedDatingActivity) mActivity).getPrivateLetterFragment();
            if (privateLetterFragment != null) {
                // The private-letter panel is filled with the current user's id, nickname and
                // avatar from preferences before it is toggled.
                privateLetterFragment.setData(String.valueOf(PreferenceManager.getInstance().getUserId()), PreferenceManager.getInstance().getUserNickName(), PreferenceManager.getInstance().getUserAvatar());
            }
            ((SpeedDatingActivity) mActivity).toggleRoomMessageView();
        }
    }

    private void showDatingView() {
        mStartDatingLayout.switchToWaiting();
        removeMsgSysDating();
    }

    private void hideDatingView() {
        LogUtil.log("hideDatingView");
        mStartDatingLayout.switchToStart();
        removeMsgSysDating();
        // The message sent after removing queued ones lets MyHandler stop the heartbeat if the
        // fragment has been detached by the time it runs.
        mHandler.sendEmptyMessage(REFRESH_SYS_DATING_STAT);
        //是否需要清除视频邀请列表
        if (mNeedClearVideoMatch) {
            RobToChatDialogHelper.getInstance().clearVideoMatches();
        }
        // The skip granted by a floating-window launch is consumed by one call; later hides clear
        // the video-match list again.
        mNeedClearVideoMatch = true;
    }

    private void autoStartDating() {
        if ("floating".equals(mFrom)) {
            mIsFirst = false;
            String action = mActionInit;
            // For the end_dating action the state is forced to START_DATING so that endDating's
            // guard passes and the server end request is sent; action and from are then cleared so
            // this runs once.
            if ("end_dating".equals(action)) {
                MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_START_DATING;
                mActionInit = "";
                endDating();
                mFrom = "";
                return;
            }

            // A stored StartDating is resumed locally with no new start request; without one, from
            // is cleared and the normal path below applies.
            StartDating startDating = MyApplication.getInstance().mStartDating;
            if (startDating != null) {
                startDatingSuccess(startDating);
                return;
            } else {
                mFrom = "";
            }
        } else {
            // On the non-floating path the first callback resets the layout to start; later
            // callbacks only restart dating when autoStartDating is set.
            if (mIsFirst) {
                mStartDatingLayout.switchToStart();
            }
            mIsFirst = false;
        }

        if (autoStartDating) {
            startDating();
        }
    }

    private void startDating() {
        // Acts only in CREATED_ROOM; in IDLE or START_DATING no request is sent. A reply that
        // showErrorCode does not flag as an error is parsed with fastjson, stored globally, then
        // applied.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_CREATED_ROOM) {
            String apiRoomStartDating = ApiUtils.getApiRoomStartDating();
            JsonObjectRequest request = new JsonObjectRequest(apiRoomStartDating, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        StartDating startDating = JSON.parseObject(response.toString(), StartDating.class);

                        MyApplication.getInstance().mStartDating = startDating;
                        startDatingSuccess(startDating);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                MySingleton.showVolleyError(mContext, error);
            });
            // No retries: one attempt with a 5 s timeout, and a timeout is shown through
            // showVolleyError.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * The server topic is set before streaming starts, and the state becomes START_DATING last. A
     * mic value of "1" publishes with the microphone; "0" or any other value gives false.
     */
    private void startDatingSuccess(StartDating startDating) {
        speedDatingPushHelper.setDating_server_topic(startDating.getDating_server_topic());
        showDatingView();
        initHeartBeat();
        boolean isMic = "1".equals(startDating.getMic());
        startPush(startDating.getStream_id(), isMic);

        autoStartDating = true;
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_START_DATING;
    }

    private void initShowDatingView(StartDating startDating) {
        showDatingView();
    }

    public void endDating() {
        // Runs only while dating. It clears the stored reply, stops the heartbeat and the push
        // locally before the server answers, and sets CREATED_ROOM so startDating can run again.
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            MyApplication.getInstance().mStartDating = null;
            removeHeartBeat();
            stopPush();

            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_CREATED_ROOM;
            String apiRoomEndDating = ApiUtils.getApiRoomEndDating();
            JsonObjectRequest request = new JsonObjectRequest(apiRoomEndDating, null, response -> {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                MySingleton.showVolleyError(mContext, error);
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }
    }

    private void sendEndDating() {
        // Sends the same end request with no state check and no local teardown, and ignores a
        // successful reply.
        String apiRoomEndDating = ApiUtils.getApiRoomEndDating();
        JsonObjectRequest request = new JsonObjectRequest(apiRoomEndDating, null, response -> {

        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void startPush(String streamId, boolean isMic) {
        // Subscribing and both publish calls share one stream id; stopPush undoes the same three
        // steps.
        speedDatingPushHelper.subscribe();
        speedDatingPushHelper.startPublishing(streamId, isMic);
        speedDatingPushHelper.trtcStartPublish(streamId);
    }

    private void stopPush() {
        speedDatingPushHelper.unSubscribe();
        speedDatingPushHelper.stopPublishing();
        speedDatingPushHelper.trtcStopPublish();
    }

    private void initHeartBeat() {
        // The app-level heartbeat is stopped while the room heartbeat runs; removeHeartBeat
        // restarts it, so the two are not both scheduled from here.
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        // The first room beat is sent after one full interval (3000 ms), not at once.
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    private void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            // For users whose gender value is 2, the loop stops itself once the state is back to
            // IDLE; otherwise it beats, suppresses the app heartbeat again in case it was
            // restarted, and reschedules.
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                removeHeartBeat();
            } else {
                heartBeat(speedDatingPushHelper.getRoomId());
                if (MyApplication.hasHeartBeat) {
                    MyApplication.getInstance().removeHeartBeat();
                }
                mHandler.postDelayed(this, HearBeatInterval * 1000);
            }
        }
    };

    private void heartBeat(String room_id) {
        if (isDetached()) {
            removeHeartBeat();
        } else {
            // Query suffix with the room id and the camera's current face count. For room 123 with
            // one face:
            // heart_beat&created_in=room&created_in_action=dating&created_in_id=123&face=1.
            String apiUserInfo = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=dating&created_in_id=" + room_id + "&" + "face=" + WTCameraController.getInstance().getFaceCount());
            JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        Log.i(TAG, "heartBeat: " + response.toString());
                        if (response.has("action") && "room/join-dating".equals(response.getString("action"))) {
                            int userGender = PreferenceManager.getInstance().getUserGender();
                        }
                    } else {
                        // A chat_stop error ends the session for gender value 2 the same way the
                        // exit menu does and also stops the beat loop.
                        if (response.getString("err_code").equalsIgnoreCase("chat_stop")) {
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                hideDatingView();
                                autoStartDating = false;
                                endDating();
                                removeHeartBeat();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                MySingleton.showVolleyError(mContext, error);
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }
    }

    public void backPressed() {
        if (MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING) {
            // Continue only dismisses the popup; the other button ends dating and closes the
            // screen.
            PopConfirmView.getInstance()
                    .setTitle("你当前正在" + "速配" + "状态")
                    .setText("离开将会结束" + "速配")
                    .setNoText("结束并返回")
                    .setYesText("继续" + "速配")
                    .setYesClickListener(v1 -> {

                    })
                    .setOnNoClickListener(v12 -> {
                        endDating();
                        close();
                    }).show(mActivity);
        } else {
            close();
        }
    }


    /**
     * The activity is cast to SpeedDatingActivity without a check, so this must only run while
     * hosted there; the state returns to IDLE for the next session.
     */
    private void close() {
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        speedDatingPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // The argument is expected to be a String; any other type throws ClassCastException,
            // which the catch below absorbs.
            String msg = (String) arg;
            Log.w(TAG, "update: " + msg);
            handleCustomMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCustomMsg(String msg) {
        try {
            // Non-object JSON fails the cast and is caught below; in org.json a missing type key
            // makes get throw, which is also caught, and a non-string type returns early.
            JSONObject json = (JSONObject) new JSONTokener(msg).nextValue();
            if (json.get("type") == null || !(json.get("type") instanceof String)) {
                return;
            }
            String type = json.getString("type");
            if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                handleEndDating(json.getInt("id"));
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
            } else if (type.equalsIgnoreCase(SPEED_DATING_PUSH_CLOSE)) {
                handleSpeedDatingPushClose();
            } else if (type.equalsIgnoreCase(MsgTypeEnum.MATCH_ROOM_USER_LIST.getKey())) {
                handleRefreshMatchUserList(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSpeedDatingPushClose() {
        endDating();
        close();
    }

    private void handleEndDating(final int id) {
        Log.i(TAG, "handleEndDating: " + id);
    }

    private void handleRefreshMatchUserList(String msg) {
        // Parses the whole message with fastjson; when the first entry's id equals the current
        // user id (compared as text, ignoring case) that entry is removed from the parsed list.
        HomeUserListBean mHomeUserListBean = JSON.parseObject(msg, HomeUserListBean.class);

        if (mHomeUserListBean == null) {
            return;
        }

        if (mHomeUserListBean.getData() != null) {
            List<HomeUserListBean.DataBean> mUserList = mHomeUserListBean.getData();
            if (mUserList.size() > 0) {
                if (mUserList.get(0).getId().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    mUserList.remove(0);
                }
            }
        }
    }

    private void showFloatWindow() {
        // Skipped while a video-match dialog is showing. With overlay permission, it starts
        // DatingFloatingService with the room id, marks showFloating so onStop keeps the stream,
        // stops observing and finishes the activity.
        if (RobToChatDialogHelper.getInstance().isVideoMatchShowing()) return;

        if (mActivity instanceof SpeedDatingActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Settings.canDrawOverlays(getContext())) {
                    showFloating = true;
                    MyApplication.getInstance().mIsSpeedDatingFloatWindow = true;
                    Intent intent = new Intent(getContext(), DatingFloatingService.class);
                    intent.putExtra("created_in_id", speedDatingPushHelper.getRoomId());
                    getActivity().startService(intent);
                    SpeedDatingMsgHelper.getInstance().deleteObserver(this);
                    getActivity().finish();
                } else {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle(getString(R.string.tip))
                            .setText(getString(R.string.need_to_allow_permission))
                            .setYesClickListener(v -> {
                                // Without permission, the confirm button opens the system
                                // overlay-permission screen for this package; minimizing must be
                                // tried again afterwards.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                startActivity(intent);
                            })
                            .show(getActivity());
                }
            }
        }
    }
}
