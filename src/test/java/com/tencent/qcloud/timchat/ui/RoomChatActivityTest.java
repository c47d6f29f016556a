/*
 * A Robolectric test of RoomChatActivity, opened with identify and nickname extras the way a
 * room's user card opens it. It checks that the title shows the nickname. It checks that a sent
 * text appears in the list and reaches the peer as a text message with that content. It checks
 * that a click on the root view finishes the activity.
 */
package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChatActivityTest {

    @Test
    public void theChatOverARoomSendsLikeTheFullChatAndClosesOnATapOutside() throws Exception {
        ApiServer server = AppHost.start();
        // Signing up logs in the app's user. The returned main screen is not used here.
        AppHost.signUp(server, "13900001361");
        Peer zoe = Peer.signUp(server, "13900001362", 2, "Zoe");
        // As a room's user card opens it.
        Intent intent = new Intent().putExtra("identify", String.valueOf(zoe.uid)).putExtra("nickname", "Zoe");
        // The activity is built directly from the intent and taken through setup. No other screen
        // starts it.
        RoomChatActivity chat = Robolectric.buildActivity(RoomChatActivity.class, intent).setup().get();
        assertEquals("Zoe", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_input)).setText("nice room");
        click(chat, R.id.tv_send);
        waitFor("the text shown", () -> ChatActivityTest.shows(chat.findViewById(R.id.rv_chat_list), "nice room"));
        // The peer waits up to ten seconds for a text message, and its content must be exactly
        // what was typed.
        assertEquals("nice room", zoe.heard("text").getJSONObject("data").getString("content"));

        chat.findViewById(R.id.root).performClick();
        // The root click stands for a tap outside the chat panel, and it must finish the screen.
        assertTrue(chat.isFinishing());
    }
}
