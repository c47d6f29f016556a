/*
 * Acts as a lifelong observer of the chat message event stream and turns qualifying incoming
 * messages into system notifications. update filters each event by source, payload type, message
 * type, sender, the user's push setting and foreground state, then hands the message to
 * pushNotify. pushNotify ensures the channel exists, builds an intent that opens ChatActivity for
 * the message's msg_uid, and posts one notification per msg_uid.
 */
package com.tencent.qcloud.timchat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Posts a system notification for each chat message that arrives while the app is in the
 * background. The in-app banner (PushNoticeUtil) covers the foreground.
 */
public class PushUtil implements Observer {

    private static final String CHANNEL_ID = "chat_message";

    /**
     * The holder creates the instance on the first getInstance call, so no messages are observed
     * until something calls it once.
     */
    private static class SingletonHolder {
        private static final PushUtil INSTANCE = new PushUtil();
    }

    public static PushUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushUtil() {
        // Registered once for the life of the process.
        LKMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Events from other observables or with other payloads are ignored.
        if (!(o instanceof LKMessageEvent) || !(arg instanceof LKMessage)) {
            return;
        }
        LKMessage msg = (LKMessage) arg;
        // Typing notices and the user's own messages give no notification.
        if (msg.getMsg_type() == 0 || msg.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            return;
        }
        // A push setting of 0 turns these notifications off; while the app is in the foreground
        // they are skipped as well.
        if (0 == PreferenceManager.getInstance().getChatPushNotice() || OtherUtils.isAppOnForeground()) {
            return;
        }
        pushNotify(msg);
    }

    private void pushNotify(LKMessage msg) {
        Context context = MyApplication.applicationContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Running this for every message is harmless, since creating a channel whose ID
            // already exists leaves the user's settings for it unchanged.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        String peer = String.valueOf(msg.getMsg_uid());
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", peer);
        intent.putExtra("nickname", msg.getNickname());
        intent.putExtra("avatar", msg.getAvatar());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification per peer: a newer message replaces the older one.
        int notifyId = (int) msg.getMsg_uid();
        // Using notifyId as the request code keeps one PendingIntent per msg_uid, and
        // FLAG_UPDATE_CURRENT swaps in the newest nickname and avatar extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String summary = LkMessageUtil.getMessageSummaryForNotification(msg);
        // The summary may hold HTML markup; an empty or null one becomes empty text rather than
        // going through Html.fromHtml.
        CharSequence content = TextUtils.isEmpty(summary) ? "" : Html.fromHtml(summary);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // An application icon of 0 means none is set, so the system chat icon is used.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        builder.setSmallIcon(icon)
                .setContentTitle(msg.getNickname())
                .setContentText(content)
                .setTicker(content)
                .setWhen(msg.getTimestamp() == 0 ? System.currentTimeMillis() : msg.getTimestamp())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        // The same notifyId as the PendingIntent, so a later message with this msg_uid replaces
        // the posted notification.
        manager.notify(notifyId, builder.build());
    }
}
