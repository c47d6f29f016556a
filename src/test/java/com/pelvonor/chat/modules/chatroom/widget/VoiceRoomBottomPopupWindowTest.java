/*
 * Robolectric tests open a voice room's "more" popup menu against a stub API server and check
 * which entries it offers to each role. Each test signs up through AppHost and enters a room
 * through RoomController. It waits until the controller reports the room entered, and only then
 * reads the menu through moreMenu. The owner's test also seeds one admin and follows the admin
 * entry to the list dialog. The listener's test enters a room that another account opened and
 * checks that the admin and mic entries are hidden.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomAdminListDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceRoomBottomPopupWindowTest {

    @Test
    public void aVoiceRoomsOwnerSeesItsAdminsFromTheMoreMenu() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914500041");
        // Seeds exactly one admin, named 房管己, for the signed-up user before the room starts, so
        // the list checked below should hold one row.
        Fixtures.roomAdmin(server, PreferenceManager.getInstance().getUserId(), "13914500042", "房管己");
        // With no room id this starts a room of the user's own, which is why the admin entry is
        // expected to be visible.
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        // The room activity exists before the join finishes, so the menu is opened only once
        // isRoomInSuc turns true.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        View admin = moreMenu(own).findViewById(R.id.admin);
        assertEquals(View.VISIBLE, admin.getVisibility());
        tap(admin);
        // The lambda returns null until the latest dialog is a showing RoomAdminListDialog, so
        // waitFor keeps polling until then.
        Dialog list = waitFor("the admin list", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof RoomAdminListDialog && d.isShowing() ? d : null;
        });
        RecyclerView rows = list.findViewById(R.id.loadMoreRecyclerView);
        waitFor("the admin", () -> rows.getAdapter().getItemCount() == 1);
        // The row is created and bound through the adapter directly, so the nickname check does
        // not depend on a layout pass having attached the row to the list.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("房管己", ((TextView) row.itemView.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void aListenersMoreMenuOffersNoAdminListAndNoMic() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500043", "语音主播五", "voice");
        MainActivity main = AppHost.signUp(server, "13914500044");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        View menu = moreMenu(room);
        assertEquals(View.GONE, menu.findViewById(R.id.admin).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.mic).getVisibility());
    }

    /** The voice room's "more" menu, opened from its button beside the message input. */
    private static View moreMenu(BaseRoomActivity room) {
        View more = room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.voiceMoreButton);
        // isShown needs the button and every ancestor to be visible and attached, so this waits
        // out the voice fragment's setup before the tap.
        waitFor("the more button", () -> more.isShown());
        tap(more);
        // The application's shadow keeps the last popup window shown, which the tap above is
        // expected to have opened.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu.getContentView();
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
