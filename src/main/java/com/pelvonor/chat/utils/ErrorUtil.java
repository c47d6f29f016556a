/*
 * Handles a token error by ending the session and moving the user to the login screen. It does
 * nothing when the given context is itself a login screen. It shows the message, leaves any
 * floating or open room and resets the speed-dating state and chat loading flag. It then stops the
 * heartbeat, clears the stored token, signature and user fields, closes MQTT and uninitialises the
 * room API. Last, it starts LoginActivity in a cleared task unless the top activity is already a
 * login screen, and finishes MainActivity.
 */
package com.pelvonor.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

public class ErrorUtil {

    public static void tokenError(Context context, String msg) {
        if (!(context instanceof LoginActivity) && !(context instanceof PhoneLoginActivity)) {
            ToastUtils.getInstance().showToast(msg);
            // Floating-room path: leave the room, mark it closed, close the floating layer and
            // clear the flag so it is not shown again.
            if (RoomController.getInstance().isNeedFloat()) {
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                RoomController.getInstance().setNeedFloat(false);
            }
            if (RoomController.getInstance().isInRoom()) {
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                // The room activity is finished only when it is the context passed in; other room
                // screens are not touched here.
                if (context instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) context).finish();
                }
            }
            MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
            ChatRepository.getInstance().setLoadingData(false);
            MyApplication.getInstance().removeHeartBeat();
            PreferenceManager2.getInstance().setFirstPayClose(false);
            // Stored credentials and user fields are reset to an empty string or 0.
            PreferenceManager.getInstance().setUserToken("");
            PreferenceManager.getInstance().setUserTlsSign("");
            PreferenceManager.getInstance().setUserId(0);
            PreferenceManager.getInstance().setUserVideoAuthentication(0);
            PreferenceManager.getInstance().setUserLevel(0);
            PreferenceManager.getInstance().setUserGender(0);
            PreferenceManager.getInstance().setNoticeUnreadCount(0);
            IndexHelper.getInstance().clearMenuConfig();
            MqttReceiver.getInstance().close();
            RoomApiManager.unInit();
            Activity activity = MyApplication.getInstance().getTopActivityStance();
            // Checking the top activity keeps a second login screen from being stacked when one is
            // already showing.
            if (!(activity instanceof LoginActivity) && !(activity instanceof PhoneLoginActivity)) {
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK
                // removes the activities already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);

                // MainActivity is looked up by name and finished after login is launched, unless
                // it is already finishing.
                activity = MyApplication.getInstance().getActivity("MainActivity");
                if (activity != null && !activity.isFinishing())
                    activity.finish();
            }
        }
    }
}
