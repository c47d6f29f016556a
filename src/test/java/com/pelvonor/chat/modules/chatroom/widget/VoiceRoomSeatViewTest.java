/*
 * A Robolectric test in which the owner of a new voice room changes its background from the room's
 * menu, then waits for the room state to carry the choice. It enters the room and waits for the
 * room's chat topic to be subscribed. It then opens the background picker through the menu and
 * clicks the second background. Finally it polls the room manager's state until the background
 * equals that file name.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatBackgroundAdapter;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceRoomSeatViewTest {

    @Test
    public void anOwnerChangesTheVoiceRoomsBackgroundFromItsMenu() throws Exception {
        ApiServer server = AppHost.start();
        // Set before sign-up and room entry, so the subscription is logged when it happens.
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MainActivity main = AppHost.signUp(server, "13914500051");
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // The room manager holds the id as a string, while subscribedTo takes an int.
        int roomId = Integer.parseInt(RoomController.getInstance().getRoomManager().getRoomId());
        // The new background reaches the room through this topic, so acting before the
        // subscription could leave the final wait with nothing to receive.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));

        tap(own.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.close));
        tap(dialogItem(own.getString(R.string.change_bg_pic)));
        ChatBackgroundActivity picker = next(own, ChatBackgroundActivity.class);
        RecyclerView list = picker.findViewById(R.id.lrv_one_to_one_list);
        waitFor("the backgrounds", () -> list.getChildCount() > 0);
        // The second entry's file name is read before the click, so the room's state can be
        // compared against it afterwards.
        String chosen = ((ChatBackgroundAdapter) list.getAdapter()).getItem(1).getFilename();
        list.getChildAt(1).findViewById(R.id.img).performClick();
        // The picker finishing is taken as the sign that the choice was saved.
        waitFor("the choice saved", picker::isFinishing);

        // The room hears of its new background, as a listener's room does.
        waitFor("the room's new background", () ->
                chosen.equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_background()));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
