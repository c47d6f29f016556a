/*
 * On any broadcast, launches SpeedDatingActivity in a new task with the extra from=floating,
 * through a PendingIntent that is sent at once.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.LogUtil;

public class DatingFloatingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("onReceive");
        Intent intent1 = new Intent(context, SpeedDatingActivity.class);
        intent1.putExtra("from", "floating");
        // A new task is required because a receiver's context is not an activity.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);
        try {
            // If the PendingIntent has been cancelled, the launch is skipped and the failure is
            // only logged.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            LogUtil.log("DatingFloatingReceiver --> 异常了");
        }
    }
}
