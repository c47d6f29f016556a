/*
 * Runs the male side of video matching. A tap fetches the dating stream id and price if none is
 * cached, asks the server to start a match, then switches the UI to its stop state, starts a
 * repeating heartbeat and publishes the local stream. While matching, a push from
 * VideoDatingMsgHelper that carries a match_uid starts a video call to that user, and the call's
 * result either resets everything to idle or restarts matching. mIsMatching, mDatingStreamId and
 * mHandler are shared by all these paths, and mHandler exists only after onAttach. Lifecycle
 * callbacks stop matching on pause and flag a restart for resume, and teardown cancels the timers
 * and notifies the server.
 */
package com.pelvonor.chat.modules.videodating.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.videodating.VideoDatingActivity;
import com.pelvonor.chat.modules.videodating.helper.MaleVideoChatPushHelper;
import com.pelvonor.chat.modules.videodating.helper.VideoDatingMsgHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an observer of VideoDatingMsgHelper in onCreateView and unregistered in close and
 * onDestroy, so update receives match pushes only in between.
 */
public class MaleVideoChatFragment extends BaseFragment implements View.OnClickListener, Observer {

    /**
     * Created in onAttach and used only to post and remove the two heartbeat runnables, so it is
     * null before the fragment is attached.
     */
    private VideoChatMatching mHandler;
    /**
     * Seconds between match heartbeats, multiplied by 1000 for postDelayed, so 3 gives one
     * heartbeat every 3000 ms.
     */
    private int HearBeatInterval = 3;
    /**
     * Seconds between online-status polls: 5 becomes a 5000 ms delay in postDelayed.
     */
    private static final int ONLINE_HEART_BEAT_INTERAVAL = 5;

    private Activity mActivity;
    private View mRootView;
    private MaleVideoChatPushHelper mPushHelper;
    private ImageView mIvStartMatching;
    private ImageView mIvStopMatching;
    private View mViewStartMatchContainer;
    private View mViewStopMatchContainer;
    private ProgressBar mProgressBar;
    private ImageView mIvMaskBg;
    private TextView mTvPrice;

    private ObjectAnimator mLoadingAnimator;

    /**
     * Read once from MyApplication when the fragment is constructed, and only checked by
     * initBeauty.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Filled by both initData and onLineHeartBeat and passed to startPush as the stream id; while
     * it is empty, startMatching fetches it before matching.
     */
    private String mDatingStreamId;

    /**
     * Set in onPause and cleared at the end of onResume, so onResume calls mPushHelper.onResume
     * only when matching continued through a pause.
     */
    private boolean isStop = false;
    /**
     * Becomes true only at the end of matchingSucceed, and gates startMatching, update, pickuped
     * and backPressed.
     */
    private boolean mIsMatching = false;
    /**
     * Set when onPause stops a running match while VideoDatingActivity is on top; onResume
     * consumes it once and clears it.
     */
    private boolean mNeedReStartMatch = false;

    public boolean isMatching() {
        return mIsMatching;
    }

    private Context mContext;

    /**
     * HeartBeat handle.
     */
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            // When the stored gender value is 2 and the global speed-dating state is idle, the
            // loop ends here instead of rescheduling.
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                removeHeartBeat();
            } else {
                heartBeat(mPushHelper.getRoomId());
                // The app-wide heartbeat is suspended on every tick so it does not run alongside
                // this one; removeHeartBeat posts it again when matching ends.
                if (MyApplication.hasHeartBeat) {
                    MyApplication.getInstance().removeHeartBeat();
                }
                // Reposts itself, so ticks continue every HearBeatInterval seconds until
                // removeCallbacks or the idle check above stops them.
                mHandler.postDelayed(this, HearBeatInterval * 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen once; later calls return the cached view, which keeps helper
        // and observer state across view recreation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_male_video_chat, container, false);
            mPushHelper = new MaleVideoChatPushHelper(getActivity());
            initBeauty();
            initView();
            initData(false);
            VideoDatingMsgHelper.getInstance().addObserver(this);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned for reattachment.
        ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        ViewLive vlLiveAnchor = mRootView.findViewById(R.id.vl_male_video_chat);
        mPushHelper.initView(vlLiveAnchor);
        mIvStartMatching = mRootView.findViewById(R.id.iv_start_matching);
        mIvStartMatching.setOnClickListener(this);
        mIvStopMatching = mRootView.findViewById(R.id.iv_stop_matching);
        mIvStopMatching.setOnClickListener(this);

        mViewStartMatchContainer = mRootView.findViewById(R.id.cl_start_matching);
        mViewStopMatchContainer = mRootView.findViewById(R.id.cl_stop);

        mProgressBar = mRootView.findViewById(R.id.pb_matching);
        mProgressBar.setProgress(0);

        // 遮罩
        mIvMaskBg = mRootView.findViewById(R.id.iv_mask);
        // Initial mask visibility comes from a stored preference; toggleMask can change it later.
        boolean avchatMask = PreferenceManager2.getInstance().getAvchatMask();
        mIvMaskBg.setVisibility(avchatMask ? View.VISIBLE : View.GONE);

        mTvPrice = mRootView.findViewById(R.id.tv_chat_price);

        showStartMatchAnimation();
    }

    private void initBeauty() {
        if (wtEnabled) {
            initWTBeauty();
        }
    }

    /**
     * With isStartMatching false, as called from onCreateView, it only refreshes the stream id and
     * price quietly; with true it shows loading and goes on into doMatching after a good response.
     */
    private void initData(final boolean isStartMatching) {
        if (isStartMatching) {
            PopLoading.getInstance().show(getActivity());
        }

        // Two user-info fields are requested in one call by joining their names with a vertical
        // bar.
        String url = ApiUtils.getApiUserInfo("dating_stream_id|video_match_price_desc");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // A false result from showErrorCode is treated as success; on an error response
                // the cached stream id and price stay as they were.
                if (!MySingleton.showErrorCode(mContext, response)) {
                    mDatingStreamId = response.optString("dating_stream_id");
                    String price = response.optString("video_match_price_desc");
                    showPriceView(price);
                    if (isStartMatching) {
                        PopLoading.getInstance().hide(getActivity());
                        doMatching();
                    }
                } else if (isStartMatching) {
                    PopLoading.getInstance().hide(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
            PopLoading.getInstance().hide(getActivity());
        });
        // 5000 ms timeout and zero retries: a failed request reports its error once and is not
        // repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    // 男生点击-开始匹配
    private void startMatching() {
        // Taps while already matching do nothing.
        if (!mIsMatching) {
            // 如果没数据，先去获取数据
            if (TextUtils.isEmpty(mDatingStreamId)) {
                initData(true);
            } else {
                doMatching();
            }
        }
    }

    // 真正开始匹配
    private void doMatching() {
        PopLoading.getInstance().setText("匹配中...").show(getActivity());
        
        // The start-match request is tagged with created_in_action=open_video.
        String url = ApiUtils.getApiStartVideoMatch("&created_in_action=open_video");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    matchingSucceed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try block so loading is hidden on success, on an error code and on
            // a parse exception alike.
            PopLoading.getInstance().hide(getActivity());
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
            PopLoading.getInstance().hide(getActivity());
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    // 开始匹配成功，ui 变化并推流
    private void matchingSucceed() {
        // 变成停止匹配
        mViewStartMatchContainer.setVisibility(View.GONE);
        mViewStopMatchContainer.setVisibility(View.VISIBLE);

        // Progress is reset before the looping animator starts, so each match begins from an empty
        // bar.
        mProgressBar.setProgress(0);
        startLoadingAnimation();

        // 开始发送心跳
        initHeartBeat();

        // 停止拉在线状态心跳
        removeOnlineHeartBeat();

        // 开始推流
        startPush(mDatingStreamId, true);

        // Set only after the heartbeat and publishing have started, so update ignores pushes until
        // this point.
        mIsMatching = true;
    }

    // 停止匹配
    private void stopMatching() {
        // 变成开始匹配模式
        mViewStartMatchContainer.setVisibility(View.VISIBLE);
        mViewStopMatchContainer.setVisibility(View.GONE);

        // 进度条重置
        mProgressBar.setProgress(0);
        // The animator is null until the first successful match.
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }

        // 停止心跳和推流
        endDating();
        // Cleared before the end request goes out, so any push arriving meanwhile is ignored by
        // update.
        mIsMatching = false;

        //停止匹配请求
        doStopMatching();
    }

    /**
     * Sends the end-match request. The response is used only to show an error code, and the UI has
     * already been reset by the caller.
     */
    private void doStopMatching() {
        String url = ApiUtils.getApiEndVideoMatch();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(mContext, response);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * An empty price leaves the view unchanged; otherwise the text is shown and faded in over 300
     * ms.
     */
    private void showPriceView(String price) {
        if (!TextUtils.isEmpty(price)) {
            // The server's price description is parsed as HTML markup.
            mTvPrice.setText(Html.fromHtml(price));
            mTvPrice.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            mTvPrice.startAnimation(animation);
        }
    }

    /**
     * 接收到被匹配推送
     * @param foreignId    被匹配者的Uid。
     */
    private void pickuped(String foreignId) {
        // A push that arrives after matching has ended starts no call.
        if (mIsMatching) {
            startVideoCall(foreignId);
        }
    }

    /**
     * Puts the fragment back to idle: start button shown, progress cleared, heartbeat and
     * publishing stopped, room left, and the global speed-dating state set to idle.
     */
    private void pickupedSucceed() {
        mIsMatching = false;

        mViewStartMatchContainer.setVisibility(View.VISIBLE);
        mViewStopMatchContainer.setVisibility(View.GONE);

        mProgressBar.setProgress(0);
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }

        endDating();

        // 退出房间
        mPushHelper.logoutRoom();

        // Once idle is set, both heartbeat runnables stop on their next tick when the stored
        // gender value is 2.
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
    }

    /**
     * 发起视频通话
     */
    private void startVideoCall(String anchorId) {
       // CreateInType.VIDEO_MATCH is passed as two arguments, with null between them.
       AVChatController.getInstance().startVideoChat(mActivity, anchorId,
                CreateInType.VIDEO_MATCH.getValue(),
                null,
                CreateInType.VIDEO_MATCH.getValue(),
                new AVChatController.ApiCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Failure is recognised only when a status field exists and is not
                            // "ok"; a response with no status goes down the success path.
                            if (response.has("status") && !response.getString("status").equals("ok")) {
                                // Only an error response that carries err_code restarts matching;
                                // one without err_code falls through to pickupedSucceed.
                                if (response.has("err_code")) {
                                    ToastUtils.getInstance().showToast(response.optString("err_msg"));

                                    // 发起失败，回到开始匹配的状态重新匹配
                                    mIsMatching = false;
                                    endDating();
                                    startMatching();
                                    // Set back to true as soon as startMatching returns, while its
                                    // asynchronous start request may still be pending.
                                    mIsMatching = true;

                                    return ;
                                }
                            }

                            // 匹配成功后停止匹配
                            pickupedSucceed();
                            // stopMatching runs after pickupedSucceed, so endDating runs twice and
                            // the server also receives the end-match request.
                            stopMatching();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_matching:
                startMatching();
                break;
            case R.id.iv_stop_matching:
                stopMatching();
                break;
            default:
                break;
        }
    }

    // 根据消息执行相应的操作
    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored.
        if (!(o instanceof VideoDatingMsgHelper)) {
            return;
        }

        if (!mIsMatching) {
            return;
        }

        if (null == arg) {
            return;
        }

        try {
            String message = arg.toString();
            JSONObject jsonObject = new JSONObject(message);
            // optString gives an empty string for a missing match_uid, so messages without one
            // start no call.
            String foreignId = jsonObject.optString("match_uid");
            if (!TextUtils.isEmpty(foreignId)) {
                // 被匹配
                pickuped(foreignId);
            }
        } catch (Exception e) {
            // Payloads that are not valid JSON are printed and then dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The Handler is created here, on the thread running onAttach, and holds the fragment only
        // through a weak reference.
        mHandler = new VideoChatMatching(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is used to show popups and start calls, and close casts it to
        // VideoDatingActivity.
        mActivity = activity;
    }

    public void backPressed() {
        // While matching, the confirm's "yes" keeps matching and its "no" stops matching and
        // closes the activity.
        if (mIsMatching) {
            PopConfirmView.getInstance()
                    .setTitle("你当前正在" + "速配" + "状态")
                    .setText("离开将会结束" + "速配")
                    .setNoText("结束并返回")
                    .setYesText("继续" + "速配")
                    .setYesClickListener(view -> {
                    })
                    .setOnNoClickListener(view -> {
                        stopMatching();
                        close();
                    }).show(mActivity);
        } else {
            close();
        }
    }

    /**
     * Unregisters from pushes, leaves the room and sets the global state to idle before asking the
     * host activity to close.
     */
    private void close() {
        VideoDatingMsgHelper.getInstance().deleteObserver(this);
        mPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        ((VideoDatingActivity) mActivity).closeActivity();
    }

    /**
     * Stops the heartbeat first and publishing second; all of the match-ending paths call it.
     */
    public void endDating() {
        removeHeartBeat();

        stopPush();
    }

    /**
     * Subscribes, then publishes the same stream id through both publishing calls on the helper;
     * enableMic reaches only startPublishing.
     */
    private void startPush(String streamId, boolean enableMic) {
        mPushHelper.subscribe();
        mPushHelper.startPublishing(streamId, enableMic);

        mPushHelper.trtcStartPublish(streamId);
    }

    /**
     * Reverses startPush: unsubscribe, then stop both publishing calls.
     */
    private void stopPush() {
        mPushHelper.unSubscribe();
        mPushHelper.stopPublishing();

        mPushHelper.trtcStopPublish();
    }

    @Override
    public void onPause() {
        super.onPause();
        isStop = true;

        if (mIsMatching) {
            if (MyApplication.getInstance().getTopActivityStance() instanceof VideoDatingActivity) {
                mNeedReStartMatch = true;
                stopMatching();
            }
        } else {
            pickupedSucceed();
        }

        // 停止在线状态计时
        removeOnlineHeartBeat();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When idle, the push helper is set up again; when matching continued through a pause, it
        // is only resumed.
        if (!mIsMatching) {
            mPushHelper.initData();
        } else {
            if (isStop) {
                mPushHelper.onResume();
            }
        }

        isStop = false;

        // 重新开始匹配
        if (mNeedReStartMatch) {
            // The restart goes through startMatching, so a missing stream id is fetched first.
            startMatching();
        }
        mNeedReStartMatch = false;

        // 开始在线状态计时
        initOnlineHeartBeat();
    }

    // 通知服务端退出匹配
    private void requestMatchOut(){
        String url = ApiUtils.getApiVideoMatchOut();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Needs initView to have run first, since mIvMaskBg is assigned there.
     */
    public void toggleMask(boolean open) {
        mIvMaskBg.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private void startLoadingAnimation() {
        // Animates progress from its current value toward 102 over 1400 ms and restarts
        // indefinitely until cancelled in stopMatching, pickupedSucceed or onDestroyView.
        mLoadingAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 102);
        mLoadingAnimator.setDuration(1400);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        mLoadingAnimator.setInterpolator(new DecelerateInterpolator());
        mLoadingAnimator.start();
    }


    private void showStartMatchAnimation() {
        // Guards calls made before initView has found the button.
        if (mIvStartMatching == null) {
            return;
        }
        mIvStartMatching.clearAnimation();
        mIvStartMatching.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mIvStartMatching != null) {
            mIvStartMatching.clearAnimation();
        }
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }

        requestMatchOut();

        // 停止在线状态计时
        removeOnlineHeartBeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final cleanup: unregister from pushes and remove both heartbeat runnables.
        VideoDatingMsgHelper.getInstance().deleteObserver(this);
        removeHeartBeat();
        // 停止在线状态计时
        removeOnlineHeartBeat();
    }

    private void removeHeartBeat() {
        // Posts the app-wide heartbeat again if none is running, so leaving a match gives control
        // back to it.
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    private void heartBeat(String id) {
        // A tick that runs after detachment ends the loop instead of sending a request.
        if (isDetached()) {
            removeHeartBeat();
            return;
        }

        // The heartbeat is a user-info request tagged as coming from a room, with the helper's
        // room id as created_in_id.
        String url = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=open_video&created_in_id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // An error code in the heartbeat response ends the match through stopMatching.
                if (MySingleton.showErrorCode(mContext, response)) {
                    stopMatching();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(mContext, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void initHeartBeat() {
        // Suspends the app-wide heartbeat before the match heartbeat's first tick, which comes
        // after HearBeatInterval seconds.
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    /**
     * 在线状态心跳
     */
    Runnable mOnlineHeartBeat = new Runnable() {
        @Override
        public void run() {
            // Under the same gender-and-idle condition as the match heartbeat, this loop ends by
            // returning without reposting.
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_IDLE) {
                return;
            }
            onLineHeartBeat();
            mHandler.postDelayed(this, ONLINE_HEART_BEAT_INTERAVAL * 1000);
        }
    };

    private void initOnlineHeartBeat() {
        // mHandler is null before onAttach, and the call does nothing then.
        if (mHandler == null || mOnlineHeartBeat == null) {
            return;
        }

        mHandler.postDelayed(mOnlineHeartBeat, ONLINE_HEART_BEAT_INTERAVAL * 1000);
    }

    /**
     * Polls the same fields as initData but shows no loading or error UI, and it keeps
     * mDatingStreamId current so a later tap can skip the fetch.
     */
    private void onLineHeartBeat() {
        if (isDetached()) {
            removeOnlineHeartBeat();
            return;
        }

        // 接口同 initData() 方法一样，如果需要改动的话注意两边都改
        String url = ApiUtils.getApiUserInfo("dating_stream_id|video_match_price_desc");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Success is checked directly on the status field, case-insensitively, instead of
                // through showErrorCode.
                if ("ok".equalsIgnoreCase(response.optString("status"))) {
                    mDatingStreamId = response.optString("dating_stream_id");
                    String price = response.optString("video_match_price_desc");
                    if (!TextUtils.isEmpty(price)) {
                        mTvPrice.setText(Html.fromHtml(price));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void removeOnlineHeartBeat() {
        // Does nothing before onAttach has created mHandler.
        if (mHandler != null && mOnlineHeartBeat != null) {
            mHandler.removeCallbacks(mOnlineHeartBeat);
        }
    }

    private void initWTBeauty() {
    }

    /**
     * Static nested Handler that refers to the fragment only through a WeakReference; the fragment
     * uses it only to post and remove runnables.
     */
    private static class VideoChatMatching extends Handler {
        WeakReference<MaleVideoChatFragment> weak;

        public VideoChatMatching(MaleVideoChatFragment fragment) {
            weak = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
