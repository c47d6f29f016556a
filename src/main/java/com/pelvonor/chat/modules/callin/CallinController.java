package com.pelvonor.chat.modules.callin;

import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

/**
 * Lazy-holder singleton. The instance is created on first getInstance, and class initialization
 * makes it one instance across threads.
 */
public class CallinController {

    public static CallinController getInstance() {
        return ProviderHolder.sInstance;
    }

    private static class ProviderHolder {
        private static final CallinController sInstance = new CallinController();
    }

    /**
     * Drops the call silently while a video chat, a room or speed dating is active.
     */
    public void callIn(String data) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle)
            return;
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom() ||
                MyApplication.SpeedDatingState != SpeedDatingConstants.STATE_IDLE)
            return;

        startActivity(MyApplication.applicationContext, data);
    }

    private void startActivity(Context context, String data) {
        Intent intent = new Intent(context, CallInActivity.class);
        intent.putExtra("data", data);
        // Required because the start comes from the application context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
