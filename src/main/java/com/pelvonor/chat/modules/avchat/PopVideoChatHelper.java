package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.recdating.RecommendDatingVideoPopFloating;
import com.pelvonor.chat.preference.ChatPreferenceManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

/**
 * The recurring video-chat invitation: asks the server for an anchor to pop up, shows her
 * invitation card in a floating window and, after the card is gone, asks again once the
 * interval the server set has passed. It pauses while paused by its host screen or in the
 * background, and stops for the day once the user ignored it too often.
 */
public class PopVideoChatHelper {
    private static final String TAG = "PopVideoChatHelper";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RoomPopVideoChat roomPopVideoChat;
    private boolean popVideoShowing;
    private boolean paused;
    private boolean exited;
    /**
     * A start that fell due while the app was in the background; it runs on the next resume.
     */
    private boolean pendingStart;

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            start(MyApplication.applicationContext);
        }
    };

    private static class SingletonHolder {
        private static final PopVideoChatHelper INSTANCE = new PopVideoChatHelper();
    }

    public static PopVideoChatHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PopVideoChatHelper() {
    }

    /**
     * True when no invitation may be shown: none is known, the server switched them off
     * (state other than 1), or the user ignored too many today.
     */
    public static boolean checkIsInvalidate() {
        RoomPopVideoChat data = getInstance().roomPopVideoChat;
        if (data == null || data.getPop_param() == null || data.getPop_param().getState() != 1 || data.getUser_data() == null) {
            return true;
        }
        return !ChatPreferenceManager.getInstance().canPopDatingVideo();
    }

    public RoomPopVideoChat getRoomPopVideoChat() {
        return roomPopVideoChat;
    }

    public boolean isPopVideoShowing() {
        return popVideoShowing;
    }

    public void setPopVideoShowing(boolean popVideoShowing) {
        this.popVideoShowing = popVideoShowing;
    }

    /**
     * Asks for the next invitation now and shows it.
     */
    public void start(Context context) {
        handler.removeCallbacks(startRunnable);
        exited = false;
        if (paused || popVideoShowing) {
            return;
        }
        if (!ChatPreferenceManager.getInstance().canPopDatingVideo()) {
            return;
        }
        if (!OtherUtils.isAppOnForeground()) {
            pendingStart = true;
            return;
        }
        pendingStart = false;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomPopVideoChat(), null, response -> {
            if (exited) {
                return;
            }
            try {
                if (MySingleton.showErrorCode(context, response)) {
                    return;
                }
                RoomPopVideoChat data = JSON.parseObject(response.toString(), RoomPopVideoChat.class);
                roomPopVideoChat = data;
                if (checkIsInvalidate()) {
                    return;
                }
                show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.w(TAG, "start: " + error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void show() {
        Activity top = MyApplication.getInstance().getTopActivityStance();
        if (top == null || top.isFinishing() || paused) {
            pendingStart = true;
            return;
        }
        RecommendDatingVideoPopFloating.getInstance(top).show(top, roomPopVideoChat);
    }

    /**
     * The last invitation is over: the next one is asked for after the server's interval.
     */
    public void restart() {
        handler.removeCallbacks(startRunnable);
        if (exited || roomPopVideoChat == null || roomPopVideoChat.getPop_param() == null) {
            return;
        }
        long interval = roomPopVideoChat.getPop_param().getInterval() * 1000L;
        handler.postDelayed(startRunnable, Math.max(0, interval));
    }

    /**
     * Back in the app: an invitation that fell due meanwhile is asked for now.
     */
    public void restartOnResume() {
        if (pendingStart && !paused && !exited) {
            start(MyApplication.applicationContext);
        }
    }

    /**
     * Its host screen is covered: no invitation until onResume.
     */
    public void onPause() {
        paused = true;
        handler.removeCallbacks(startRunnable);
    }

    public void onResume() {
        paused = false;
        restart();
    }

    /**
     * Logout or leaving the app: everything stops and is forgotten.
     */
    public void exit() {
        exited = true;
        handler.removeCallbacks(startRunnable);
        pendingStart = false;
        popVideoShowing = false;
        roomPopVideoChat = null;
        RecommendDatingVideoPopFloating.getInstance(MyApplication.applicationContext).close();
    }
}
