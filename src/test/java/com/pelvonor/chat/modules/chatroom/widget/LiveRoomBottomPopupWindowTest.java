/*
 * Robolectric tests of the live room's bottom "more" menu, run against a stub API server. In one
 * test a viewer shares the room and the share dialog is checked. In the other a party-room guest
 * takes a seat with the camera on and turns the seat's video off and on from the menu. Both enter
 * a room opened by a fixture account through RoomController and poll with waitFor under a paused
 * looper. The @After method clears the singletons' room and user state.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.common.log.Log;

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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRoomBottomPopupWindowTest {

    @Test
    public void aViewerSharesFromTheRoomsMoreMenu() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500001", "主播分享", "live");
        MainActivity main = AppHost.signUp(server, "13914500002");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        // The more button opens a popup, which is read at once as the application's latest popup
        // window.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.moreButton));
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View share = menu.getContentView().findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        tap(share);
        // Choosing share closes the menu before the share dialog opens.
        assertFalse(menu.isShowing());
        // The share dialog is a DialogFragment tagged "share". It is taken only once its dialog
        // exists and is showing, and only then cast to GalaShareDialog.
        GalaShareDialog dialog = waitFor("the share dialog", () -> {
            DialogFragment d = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("share");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? (GalaShareDialog) d : null;
        });
        // A room share has no poster to copy or save; the poster's card goes once the user's
        // share info has come from the server.
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.ll_copy_link).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_save).getVisibility());
        // The poster card is hidden only after the user's share info has come back from the
        // server, so this is awaited rather than asserted.
        waitFor("the share info", () -> root.findViewById(R.id.cv_container).getVisibility() == View.GONE);

        // The share button hands the share on and closes.
        tap(root.findViewById(R.id.ll_share_facebook));
        // The fragment is expected to be removed by the time the tap returns, so no wait comes
        // before the null check.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("share"));
    }

    @Test
    public void aPartyGuestTurnsTheirSeatsVideoOffAndOnFromTheMenu() throws Exception {
        ApiServer server = AppHost.start();
        // A "party" room has seats that guests can take, unlike the "live" rooms in the other
        // tests.
        int roomId = Fixtures.openRoom(server, "13914500061", "派对主播", "party");
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MainActivity main = AppHost.signUp(server, "13914500062");
        // Microphone and camera permissions are granted before the room is entered, so the seat
        // can be taken with audio and video.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // Seat changes reach the app through the room's topic, so the subscription is awaited
        // before the seat is tapped.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));

        // A guest takes a party seat with the camera on: the seat shows video, not the avatar.
        View seat = room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.hilive_seat_2);
        View seatTap = seat.findViewById(R.id.view_to_click);
        View avatar = seat.findViewById(R.id.sdv_avatar);
        // The seat map's entry 1 must exist before the seat view is tapped; the view id is
        // hilive_seat_2, and the test's labels call it seat 1.
        waitFor("the seats", () -> RoomController.getInstance().getBaseRoomHelper().getSeatMap().get(1) != null);
        tap(seatTap);
        // Taking the seat is confirmed by the seat showing the user's own nickname. The avatar
        // going GONE is the sign that video is on.
        waitFor("the guest on seat 1 with video", () -> PreferenceManager.getInstance().getUserNickName()
                .equals(((TextView) seat.findViewById(R.id.tv_name)).getText().toString()) && avatar.getVisibility() == View.GONE);

        // Their seat's menu turns the video off, and on again; the room hears each.
        tap(seatTap);
        tapMenuVideo();
        waitFor("the seat's video off", () -> avatar.getVisibility() == View.VISIBLE);
        tap(seatTap);
        tapMenuVideo();
        waitFor("the seat's video on", () -> avatar.getVisibility() == View.GONE);
    }

    /** Taps 视频 in the room's menu on screen. */
    private static void tapMenuVideo() {
        // wholeInWindow makes sure the video item lies entirely inside the window, so the menu is
        // not clipped off screen when it is tapped.
        View video = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.video);
        assertTrue(AppHost.wholeInWindow(video));
        tap(video);
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
