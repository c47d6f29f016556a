package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * The one audio/video call of the app: its state (idle, calling out, ringing in, connected), the
 * AVChatHelper with who calls whom and why, and the AVChatManager with the streams. It sends the
 * call's requests (call, accept, refuse, cancel, hang up) and takes the other side's answers as
 * they arrive on the message channel (chat_to, chat_start, chat_refuse, chat_cancel, chat_end).
 * An unanswered call ends after CALL_TIMEOUT.
 */
public class AVChatController {
    private static final String TAG = "AVChatController";

    /**
     * How long a call rings (either side) before it is given up.
     */
    private static final long CALL_TIMEOUT = 60 * 1000;

    /**
     * Permissions a call needs.
     */
    public static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public enum AVChatStatus {
        /** No call. */
        eAVChatIdle,
        /** Own call ringing at the other side. */
        eAVChatCalling,
        /** Someone's call ringing here. */
        eAVChatInvited,
        /** Connected. */
        eAVChatEstablish
    }

    /**
     * Why a call is refused, sent with the refusal.
     */
    public enum RefuseAction {
        DEFAULT("default"),
        NO_COIN("no_coin");

        private final String value;

        RefuseAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The server's answer to a call request.
     */
    public interface ApiCallBack {
        void onResponse(JSONObject jsonObject);

        void onErrorResponse(VolleyError error);
    }

    /**
     * Events of the call screen that come from outside it.
     */
    public interface AVChatCallBack {
        void onNewMessageByGift(JSONObject json);
    }

    public volatile AVChatStatus mAvChatStatus = AVChatStatus.eAVChatIdle;

    private final AVChatHelper avChatHelper = new AVChatHelper();
    private final AVChatManager avChatManager = new AVChatManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVChatCallBack avChatCallBack;
    private boolean isSpeedDating;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Nobody answered: the caller cancels, the callee lets it go as refused.
            String partner = getPartnerId();
            if (mAvChatStatus == AVChatStatus.eAVChatCalling) {
                ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.avchat_no_answer));
                chatCancel(avChatHelper.getChatType(), partner);
            } else if (mAvChatStatus == AVChatStatus.eAVChatInvited) {
                chatRefuse(avChatHelper.getChatType(), partner, RefuseAction.DEFAULT.getValue());
            }
        }
    };

    private static class SingletonHolder {
        private static final AVChatController INSTANCE = new AVChatController();
    }

    public static AVChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AVChatController() {
    }

    public AVChatHelper getAvChatHelper() {
        return avChatHelper;
    }

    public AVChatManager getAvChatManager() {
        return avChatManager;
    }

    public void setAVChatCallBack(AVChatCallBack avChatCallBack) {
        this.avChatCallBack = avChatCallBack;
    }

    /**
     * Set while the speed-dating screens are open; their calls are part of the dating.
     */
    public void setSpeedDating(boolean speedDating) {
        isSpeedDating = speedDating;
    }

    public boolean isSpeedDating() {
        return isSpeedDating;
    }

    private String getPartnerId() {
        return avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
    }

    // ------------------------------------------------------------------ calling out

    public void startVideoChat(Context context, String uid, String createdIn, ApiCallBack apiCallBack) {
        startVideoChat(context, uid, createdIn, null, createdIn, apiCallBack);
    }

    /**
     * extraInfo: where in the screen the call was made (e.g. "pop_chat"), sent along as
     * created_from when the partner's profile is read.
     */
    public void startVideoChat(Context context, String uid, String createdIn, String extraInfo, ApiCallBack apiCallBack) {
        startVideoChat(context, uid, createdIn, extraInfo, createdIn, apiCallBack);
    }

    /**
     * Calls user uid by video. createdIn is the screen the call comes from, createdFrom what kind
     * of call it is (a dating or video-match call connects without the invitation screen). On the
     * server's consent the call screen opens and rings until the other side answers.
     */
    public void startVideoChat(final Context context, final String uid, final String createdIn, final String extraInfo,
                               final String createdFrom, final ApiCallBack apiCallBack) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.avchat_busy));
            return;
        }
        final String chatType = "video";
        String param = "&to_uid=" + uid + "&type=" + chatType + "&created_in=" + createdIn;
        if (!TextUtils.isEmpty(createdFrom)) {
            param += "&created_from=" + createdFrom;
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            param += "&extra_info=" + extraInfo;
        }
        String url = ApiUtils.getApiCoinChatTo(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        String myId = String.valueOf(PreferenceManager.getInstance().getUserId());
                        avChatHelper.init(chatType, myId, uid, createdFrom == null ? "" : createdFrom, createdIn, extraInfo);
                        applyStreamParams(response);
                        mAvChatStatus = AVChatStatus.eAVChatCalling;
                        startTimer();
                        openChatScreen(context, createdIn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (apiCallBack != null) {
                    apiCallBack.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
                if (apiCallBack != null) {
                    apiCallBack.onErrorResponse(error);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void openChatScreen(Context context, String from) {
        Context start = context != null ? context : MyApplication.applicationContext;
        Intent intent = new Intent(start, AVChatActivity.class);
        intent.putExtra("from", from);
        if (!(start instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start.startActivity(intent);
    }

    /**
     * Where the streams of the call go: the room server and the stream addresses, and the own
     * stream id.
     */
    private void applyStreamParams(JSONObject json) {
        avChatManager.setSelfStreamId(json.optString("stream_id", null));
        avChatManager.setParams(json.optString("room_server"),
                json.optString("live_push_prefix"), json.optString("live_push_suffix"),
                json.optString("enable"), json.optString("domain"),
                PreferenceManager.getInstance().getZegoDataEnablePrefix(),
                json.optString("live_play_prefix"), json.optString("live_play_suffix"),
                json.optString("live_audio_suffix"));
    }

    // ------------------------------------------------------------------ answering

    /**
     * The callee takes the call; once the server agrees the call is connected on both sides.
     */
    public void acceptCall(final String chatType, final String hostId) {
        String url = ApiUtils.getApiCoinChatStart("&to_uid=" + hostId + "&type=" + chatType);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The call ended here meanwhile (the caller hung up) or an earlier accept took it.
                if (mAvChatStatus != AVChatStatus.eAVChatInvited) {
                    return;
                }
                Activity activity = avChatHelper.getActivity();
                if (MySingleton.showErrorCode(activity, response)) {
                    endLocal(null);
                    return;
                }
                stopTimer();
                String createdFrom = avChatHelper.getCreated_from();
                // A dating call logged in to the call's room when it arrived, and one made with
                // no source right when the screen opened; any other call does it now.
                if (!CreateInType.DATING.getValue().equals(createdFrom) && !TextUtils.isEmpty(createdFrom)) {
                    avChatManager.doBusiness();
                }
                establish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(avChatHelper.getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void establish() {
        mAvChatStatus = AVChatStatus.eAVChatEstablish;
        stopTimer();
        final Activity activity = avChatHelper.getActivity();
        if (activity instanceof AVChatActivity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AVChatActivity) activity).onCallEstablish();
                }
            });
        }
    }

    public void chatRefuse(String chatType, String toUid, String action) {
        sendEnd(ApiUtils.getApiCoinChatRefuse("&to_uid=" + toUid + "&type=" + chatType + "&action=" + action));
        endLocal(null);
    }

    public void chatCancel(String chatType, String toUid) {
        sendEnd(ApiUtils.getApiCoinChatCancel("&to_uid=" + toUid + "&type=" + chatType));
        endLocal(null);
    }

    /**
     * The caller hangs up.
     */
    public void chatEnd(String chatType, String toUid, String reason) {
        sendEnd(ApiUtils.getApiCoinChatEnd("&to_uid=" + toUid + "&type=" + chatType + "&answer=0&reason=" + reason));
        endLocal(null);
    }

    /**
     * The callee hangs up.
     */
    public void chatEndAnswer(String chatType, String toUid, String reason) {
        sendEnd(ApiUtils.getApiCoinChatEnd("&to_uid=" + toUid + "&type=" + chatType + "&answer=1&reason=" + reason));
        endLocal(null);
    }

    private void sendEnd(String url) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(TAG, "end request: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "end request failed: " + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The call is over here: back to idle, no sound, the streams and the room left, the call
     * screen closed (with a note why, if given).
     */
    private void endLocal(final String toast) {
        boolean wasConnected = mAvChatStatus == AVChatStatus.eAVChatEstablish;
        mAvChatStatus = AVChatStatus.eAVChatIdle;
        stopTimer();
        AVChatSoundPlayer.instance().stop();
        try {
            avChatManager.stopAllStream();
            avChatManager.logoutRoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Activity activity = avChatHelper.getActivity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(toast)) {
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, toast);
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        avChatHelper.setActivity(null);
        avChatManager.release();
        Log.w(TAG, "endLocal connected: " + wasConnected);
    }

    // ------------------------------------------------------------------ the other side

    /**
     * Someone calls: the call screen opens ringing, unless a call is already on.
     */
    public void onNewMessageByChatTo(JSONObject json) {
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            Log.w(TAG, "onNewMessageByChatTo: busy, call ignored");
            return;
        }
        String fromUid = json.optString("from_uid", json.optString("uid"));
        if (TextUtils.isEmpty(fromUid)) {
            return;
        }
        String chatType = json.optString("chat_type", "video");
        String createdFrom = json.optString("created_from", "");
        String createdIn = json.optString("created_in", "");
        String extraInfo = json.optString("extra_info", null);
        String myId = String.valueOf(PreferenceManager.getInstance().getUserId());
        avChatHelper.init(chatType, fromUid, myId, createdFrom, createdIn, extraInfo);
        applyStreamParams(json);
        mAvChatStatus = AVChatStatus.eAVChatInvited;
        startTimer();
        Activity top = MyApplication.getInstance().getTopActivityStance();
        openChatScreen(top, createdIn);
    }

    /**
     * The called side took the own call.
     */
    public void onNewMessageByChatStart(JSONObject json) {
        if (mAvChatStatus != AVChatStatus.eAVChatCalling || !isFromPartner(json)) {
            return;
        }
        establish();
    }

    public void onNewMessageByChatCancel(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatIdle || !isFromPartner(json)) {
            return;
        }
        endLocal(MyApplication.applicationContext.getString(R.string.avchat_peer_cancelled));
    }

    public void onNewMessageByChatRefuse(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatIdle || !isFromPartner(json)) {
            return;
        }
        endLocal(MyApplication.applicationContext.getString(R.string.avchat_peer_refused));
    }

    public void onNewMessageByChatEnd(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatIdle || !isFromPartner(json)) {
            return;
        }
        endLocal(MyApplication.applicationContext.getString(R.string.avchat_peer_ended));
    }

    /**
     * A message about a call concerns this one only when it comes from its partner (a message
     * without sender is taken as the partner's).
     */
    private boolean isFromPartner(JSONObject json) {
        String fromUid = json.optString("from_uid", json.optString("uid"));
        return TextUtils.isEmpty(fromUid) || TextUtils.equals(fromUid, getPartnerId());
    }

    // ------------------------------------------------------------------ timer

    private void startTimer() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, CALL_TIMEOUT);
    }

    /**
     * Stops the ringing timeout.
     */
    public void stopTimer() {
        handler.removeCallbacks(timeoutRunnable);
    }
}
