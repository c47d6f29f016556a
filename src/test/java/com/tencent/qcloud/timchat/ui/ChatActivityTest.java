package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.log.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatActivityTest {

    @Test
    public void aTextGoesThroughTheServerAndTheAnswerComesOverMqtt() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true);
        MainActivity main = AppHost.signUp(server, "13900001301");
        int me = PreferenceManager.getInstance().getUserId();
        Peer lily = Peer.signUp(server, "13900001302", 2, "Lily");

        awaitChatService();
        ChatActivity.navToChat(main, String.valueOf(lily.uid), "Lily", "");
        ChatActivity chat = next(main, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello Lily");
        click(chat, R.id.tv_send);

        waitFor("the text shown", () -> shows(chat.findViewById(R.id.rv_chat_list), "hello Lily"));
        assertEquals("hello Lily", lily.heard("text").getJSONObject("data").getString("content"));

        lily.call("coin/text", "to_uid=" + me + "&content=hi+there");
        waitFor("the answer shown", () -> shows(chat.findViewById(R.id.rv_chat_list), "hi there"));
    }

    /**
     * Waits until the app has subscribed to its topics on the broker (what was sent before is
     * lost); the app logs it with its debug output on.
     */
    static void awaitChatService() {
        waitFor("the chat service", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
