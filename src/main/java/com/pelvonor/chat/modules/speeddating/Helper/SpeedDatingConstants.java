/*
 * Holds the speed-dating state codes stored in MyApplication.SpeedDatingState. Its endDating
 * routine stops local preview and publishing, detaches the room callbacks, leaves the room, resets
 * the state to idle, reports success and stops the floating window service.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;
import android.content.Intent;

import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.common.log.Log;

public class SpeedDatingConstants {

    public static final String TAG = "SpeedDatingConstants";

    /**
     * The codes rise as a session advances; RobToChatDialogHelper accepts offers only at
     * STATE_START_DATING.
     */
    public static final int STATE_IDLE = 0;             //空闲状态
    public static final int STATE_START_CREATE_ROOM = 1;     //创建房间中
    public static final int STATE_CREATED_ROOM = 2;          //创建房间完成
    public static final int STATE_START_DATING = 3;          //开始视频相亲

    public static void endDating(final Context mContext, final SpeedDatingCallBack callBack) {
        RoomApiManager.stopPreview();
        RoomApiManager.stopPublishing();
        RoomApiManager.setClientRole(2);
        RoomApiManager.setPreviewView(null);
        RoomApiManager.enableLoopback(false);
        RoomApiManager.setZegoLivePublisherCallback(null);
        RoomApiManager.setZegoLivePlayerCallback(null);
        RoomApiManager.setZegoRoomCallback(null);
        // When wtEnabled is set, the custom-capture preview is stopped instead of the plain local
        // preview.
        if (MyApplication.wtEnabled)
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        else
            RoomApiManager.trtcStopLocalPreview();
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
        RoomApiManager.logoutRoom();

        Log.w(TAG, "logoutRoom");
        //停止直播
        MyApplication.SpeedDatingState = STATE_IDLE;
        if (callBack != null) {
            // Success is always reported; none of the room calls above are checked for failure.
            callBack.endDatingSuccess();
        }

        // Stopping the service comes after the callback, and any exception it throws is swallowed.
        try {
            Intent stopIntent = new Intent(mContext, DatingFloatingService.class);
            mContext.stopService(stopIntent);
        } catch (Exception e) {
        }
    }
}
