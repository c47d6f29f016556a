/*
 * One Robolectric scenario drives an admin's use of a voice room's seats and online list against a
 * stub API server. Fixtures open a room, close seat 1, seat a listener who asks to speak, and make
 * the signed-up user an admin. The user then enters the room and waits until both the seat view
 * and the controller's seat map show the closed seat. The test opens that seat from its dialog,
 * opens the online list from a long press on an empty seat, checks the rows and the mic-queue tab,
 * and sends an invitation that the server records. The row helper finds a list row by its shown
 * text.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.viewShowing;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceRoomOnlineDialogTest {

    @Test
    public void anAdminOpensAClosedSeatAndInvitesAListenerFromTheOnlineList() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500011", "语音主播四", "voice");
        // Closed on the server before anyone joins, so the room's first state already has seat 1
        // closed.
        Fixtures.closeSeat(server, roomId, 1);
        int listener = Fixtures.enterRoom(server, roomId, "13914500013", "听众丁");
        // Puts the listener in the mic queue that the 排麦 tab shows later in the test.
        Fixtures.wantTalk(server, roomId, listener);
        MainActivity main = AppHost.signUp(server, "13914500012");
        // Uses the signed-up user's own phone number, so the admin is the current user, who
        // appears in the list as 房管丙.
        Fixtures.roomAdmin(server, roomId, "13914500012", "房管丙");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voice = room.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        // Both the view and the controller's seat map must show the closed seat before the tap;
        // here the seat_02 view stands for seat key 1.
        waitFor("seat 1 shown closed", () -> seats.getUserSeat(0) == 1
                && RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1).getClose() == 1);

        // An admin's tap on a closed seat asks the server whether they are one, then offers to open it.
        tap(voice.findViewById(R.id.seat_02));
        tap(dialogItem(room.getString(R.string.open_seat)));
        waitFor("seat 1 open", () -> RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1).getClose() == 0);

        // A long press on an empty seat offers the invitation: the room's online list, without the
        // anchor's row; the admin list is the owner's alone.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        voice.findViewById(R.id.seat_03).performLongClick();
        tap(dialogItem(room.getString(R.string.invite_to_voice_talk)));
        // The dialog is read from the VoiceRoomOnlineDialog singleton; a null or hidden dialog
        // keeps the wait going.
        Dialog online = waitFor("the online list", () -> {
            Dialog d = VoiceRoomOnlineDialog.getInstance().getDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals(View.GONE, online.findViewById(R.id.activity_voice_room_online_admin).getVisibility());
        assertEquals("语音主播四的直播间", ((TextView) online.findViewById(R.id.activity_voice_room_online_roomname)).getText().toString());
        // Polled because the list view may not be in the dialog's content yet when the dialog
        // first shows.
        RecyclerView rows = waitFor("the list", () -> online.findViewById(R.id.activity_voice_room_online_ry));
        View mine = waitFor("the admin's own row", () -> row(rows, "房管丙"));
        View theirs = waitFor("the listener's row", () -> row(rows, "听众丁"));
        // Checked only after both other rows have appeared, so an empty, unloaded list cannot pass
        // it.
        assertNull(row(rows, "语音主播四"));

        // The 排麦 tab turns the list to the mic queue, where the listener waits.
        tap(online.findViewById(R.id.activity_voice_room_online_order));
        ViewPager pages = online.findViewById(R.id.activity_voice_room_online_viewpager);
        waitFor("the queue", () -> pages.getCurrentItem() == 1);
        // The queue page's list has the same id as the online page's list, so assertNotSame shows
        // that a second list was reached.
        RecyclerView queue = pages.getChildAt(1).findViewById(R.id.activity_voice_room_online_ry);
        assertNotSame(rows, queue);
        waitFor("the listener queued", () -> row(queue, "听众丁"));
        // Leaves the queue page before the rows captured from the online page are tapped.
        tap(online.findViewById(R.id.activity_voice_room_online_number));

        // Nobody invites themself; the listener's row sends the invitation and closes the list.
        tap(mine);
        assertEquals(room.getString(R.string.room_speek_up_to_speek_cannot), AppHost.lastToast());
        assertTrue(online.isShowing());
        tap(theirs);
        assertEquals(room.getString(R.string.invitation_has_sent), AppHost.lastToast());
        // invitedTo may return null until the server records the invitation; calling equals on
        // Integer.valueOf(2) avoids unboxing that null.
        waitFor("the invitation on the server", () -> Integer.valueOf(2).equals(Fixtures.invitedTo(server, roomId, listener)));
        waitFor("the list closed", () -> !online.isShowing());
    }

    /** The shown row of the list that holds this text. */
    private static View row(RecyclerView list, String text) {
        // Only the list's attached children are scanned, so a row not yet bound or scrolled away
        // gives null, which keeps a surrounding waitFor going.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewShowing(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
