/*
 * Drives the voice room end to end in Robolectric against a stub API server. Each test starts the
 * server, seeds rooms or seats through Fixtures, signs a user up and enters a room through
 * RoomController. It then taps seat views and menus and checks both the seat state on screen and
 * the seats the server records. Seats are read two ways: by VoiceRoomSeatView.getUserSeat, and by
 * Fixtures.seated, whose nine-slot array holds seat n at index n - 1. Because the room singletons
 * and preferences live on between tests, signOut runs after each test to leave the room and clear
 * the user.
 */
package com.pelvonor.chat.modules.room.presenters;

import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;


import stubserver.ApiServer;
import stubserver.Fixtures;

/**
 * With the paused looper, posted main-thread work runs only when the looper is idled. So each step
 * that depends on a server answer or a pushed message is awaited through waitFor rather than
 * asserted at once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceRoomPresenterTest {

    @Test
    public void aListenerTakesASeatAndLeavesIt() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000011", "语音主播", "voice");
        MainActivity main = AppHost.signUp(server, "13914000012");
        int me = PreferenceManager.getInstance().getUserId();
        // Recording permission is granted before the room is entered, in each listener test here
        // that takes a seat.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        BaseRoomActivity room = enter(main, roomId);
        View voice = room.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        // getUserSeat(0) returning 1 is the condition these tests wait on before tapping any seat,
        // taken as the seat list having been drawn.
        waitFor("the seats", () -> seats.getUserSeat(0) == 1);
        // The online count of 1 is awaited too, so the listener's own entry has reached the room
        // before the seat tap.
        waitFor("the listener counted online", () -> "1".equals(((TextView) voice.findViewById(R.id.tv_online_count)).getText().toString()));
        View seat1 = voice.findViewById(R.id.seat_02);
        TextView seat1Name = seat1.findViewById(R.id.tv_name);
        // An empty second seat view shows the label "2" in its name field; the same field shows
        // the nickname while the user is seated and returns to "2" once the seat is left.
        assertEquals("2", seat1Name.getText().toString());

        tap(seat1);
        // The seat list comes both over the room's topic and in the answer; the answer puts the listener on the mic.
        waitFor("the listener on the mic", () -> voice.findViewById(R.id.up_mic).getVisibility() == View.GONE);
        // seat_02 is seat 1: the view reports 1 through getUserSeat, and the server's array holds
        // the user at index 0.
        assertEquals(1, seats.getUserSeat(me));
        assertEquals(me, Fixtures.seated(server, roomId)[0]);
        assertEquals(PreferenceManager.getInstance().getUserNickName(), seat1Name.getText().toString());

        // Their own seat opens the room's menu, whose "leave the seat" item takes them off.
        tap(seat1);
        // The menu is a PopupWindow rather than a dialog, so it is found as the application's
        // latest popup.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View leave = menu.getContentView().findViewById(R.id.wheat);
        assertEquals(View.VISIBLE, leave.getVisibility());
        tap(leave);
        // Both conditions are needed: the user is off every seat, and getUserSeat(0) is still 1,
        // so the seat list is still drawn.
        waitFor("the seat empty", () -> seats.getUserSeat(me) == -1 && seats.getUserSeat(0) == 1);
        // A nine-slot array of zeros means the server holds nobody on any seat.
        assertArrayEquals(new int[9], Fixtures.seated(server, roomId));
        assertEquals("2", seat1Name.getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.up_mic).getVisibility());
    }

    @Test
    public void anAnchorOpensTheirVoiceRoomAndClosesAndMutesSeats() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914000013");
        int anchor = PreferenceManager.getInstance().getUserId();

        // The anchor's voice room opens as they enter it.
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        // isRoomInSuc is polled because entering finishes after the activity has started.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        assertTrue(Fixtures.isOpen(server, anchor));
        View voice = own.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        waitFor("the seats", () -> seats.getUserSeat(0) == 1);

        // An empty seat's menu closes it, or mutes it; the room's new seat list comes back over its topic.
        tap(voice.findViewById(R.id.seat_02));
        // dialogItem finds the menu entry by its text, so the entry is looked up through the
        // string resource rather than a view id.
        tap(dialogItem(own.getString(R.string.close_seat)));
        // The seat map is keyed by seat number: seat_02 is key 1 and seat_03 is key 2.
        waitFor("seat 1 closed", () -> RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1).getClose() == 1);
        tap(voice.findViewById(R.id.seat_03));
        tap(dialogItem(own.getString(R.string.mute)));
        waitFor("seat 2 muted", () -> RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(2).getMute() == 1);
        // Muting seat 2 shows the closed-mic icon on seat_03, while the next assertion checks that
        // seat 1, which was closed, keeps a mute flag of 0.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.seat_03).findViewById(R.id.iv_mic_close).getVisibility());
        assertEquals(0, RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1).getMute());
    }

    @Test
    public void theMicButtonSeatsAListenerOnTheFirstOpenSeat() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000014", "语音主播二", "voice");
        // Seat 1 is closed on the server before the listener signs up, so the room is entered with
        // it already closed.
        Fixtures.closeSeat(server, roomId, 1);
        MainActivity main = AppHost.signUp(server, "13914000015");
        int me = PreferenceManager.getInstance().getUserId();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        BaseRoomActivity room = enter(main, roomId);
        View voice = room.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        // The closed flag of seat 1 is awaited along with the drawn seats, so the mic button is
        // tapped only after the client knows seat 1 is closed.
        waitFor("seat 1 shown closed", () -> seats.getUserSeat(0) == 1
                && RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1).getClose() == 1);
        tap(voice.findViewById(R.id.up_mic));
        waitFor("the listener on the mic", () -> voice.findViewById(R.id.up_mic).getVisibility() == View.GONE);
        // With seat 1 closed, the mic button puts the listener on seat 2, which is index 1 of the
        // server's array.
        assertEquals(2, seats.getUserSeat(me));
        assertArrayEquals(new int[]{0, me, 0, 0, 0, 0, 0, 0, 0}, Fixtures.seated(server, roomId));
    }

    @Test
    public void anAnchorRenamesTheirFansGroup() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914000016");
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        String nickname = PreferenceManager.getInstance().getUserNickName();

        tap(own.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.iv_fans));
        // The dialog is picked out by its edit button and by the nickname field showing the
        // anchor's own name, because ShadowDialog only gives the latest dialog.
        android.app.Dialog group = waitFor("the fans group", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.editGroupNameButton) != null
                    && nickname.equals(((TextView) d.findViewById(R.id.nickname)).getText().toString()) ? d : null;
        });
        TextView name = group.findViewById(R.id.groupName);
        // The group name starts as the first three characters of the nickname.
        assertEquals(nickname.substring(0, 3), name.getText().toString());
        View edit = group.findViewById(R.id.editGroupNameButton);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // A name of other than two or three Chinese characters or capitals is put back.
        tap(edit);
        name.setText("ab");
        tap(edit);
        // The hint toast is asserted straight after the tap without waiting, so the check and the
        // rollback both happen on the tap itself.
        assertEquals(own.getString(R.string.check_fans_group_name_hint), AppHost.lastToast());
        assertEquals(nickname.substring(0, 3), name.getText().toString());

        tap(edit);
        name.setText("甜心团");
        tap(edit);
        // The valid three-character name goes to the server, so its success toast is awaited
        // rather than asserted.
        waitFor("the name saved", () -> own.getString(R.string.save_succ).equals(AppHost.lastToast()));
        tap(own.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.iv_fans));
        waitFor("the new name", () -> "甜心团".equals(name.getText().toString()));
    }


    /**
     * Enters an existing room by its id as the signed-in user. It returns the room activity once
     * RoomController reports the entry; callers still wait for the seats themselves.
     */
    private static BaseRoomActivity enter(MainActivity main, int roomId) {
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        return room;
    }

    /** App singletons outlive a test: leave the room and sign out as SettingActivity's logout does. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
        // Preferences are cleared after leaving, so no user id or nickname carries into the next
        // test's sign-up.
        PreferenceManager.getInstance().clear();
    }
}
