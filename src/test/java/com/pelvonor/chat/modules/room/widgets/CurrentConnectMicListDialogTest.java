/*
 * Checks the anchor's mic-queue dialog against the stub server. The anchor opens a voice room, and
 * Fixtures puts two listeners in it who both ask for the mic. The test then opens the queue from
 * the mic button, refuses one listener and accepts the other. Rows are read through the row
 * helper, which binds a fresh view holder from the list's adapter. The outcome is checked on the
 * server's seat array and on the queue held by RoomController's room helper.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CurrentConnectMicListDialogTest {

    @Test
    public void anAnchorRefusesOneListenerOfTheMicQueueAndSeatsTheOther() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914500031");
        int anchor = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voice = own.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        // The listeners are seeded only after the anchor's seats are drawn.
        waitFor("the seats", () -> seats.getUserSeat(0) == 1);
        int first = Fixtures.enterRoom(server, anchor, "13914500032", "排麦甲");
        int second = Fixtures.enterRoom(server, anchor, "13914500033", "排麦乙");
        // The order of these two calls is the queue's order: the first listener is at position 0
        // and the second at position 1.
        Fixtures.wantTalk(server, anchor, first);
        Fixtures.wantTalk(server, anchor, second);

        // The anchor's mic button opens the queue, in the order the listeners asked.
        tap(voice.findViewById(R.id.up_mic));
        Dialog queue = waitFor("the mic queue", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CurrentConnectMicListDialog && d.isShowing() ? d : null;
        });
        RecyclerView rows = queue.findViewById(R.id.recycleView);
        waitFor("both asking", () -> rows.getAdapter().getItemCount() == 2);
        // Position 1 is the second listener, the last one to ask.
        View last = row(rows, 1);
        assertEquals("排麦乙", ((TextView) last.findViewById(R.id.nickname)).getText().toString());

        // Refusing takes them out of the queue; seating the last one empties it and closes the list.
        tap(last.findViewById(R.id.tv_refuse));
        waitFor("one asking", () -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertEquals("排麦甲", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // Accepting the only listener left seats them on seat 1, index 0 of the server's array,
        // and with the queue now empty the dialog closes.
        tap(row.findViewById(R.id.tv_accept));
        waitFor("the queue closed", () -> !queue.isShowing());
        assertArrayEquals(new int[]{first, 0, 0, 0, 0, 0, 0, 0, 0}, Fixtures.seated(server, anchor));
        // The client's own queue is read from RoomController, so the refusal and the accept are
        // checked beyond the screen as well.
        assertEquals(0, RoomController.getInstance().getBaseRoomHelper().getMicList().getWant_talk_user().size());
    }

    /** The row at this position of the list, made and bound as the list would. */
    private static View row(RecyclerView list, int position) {
        // The holder is made and bound straight from the adapter, not laid out in the list, so
        // rows out of sight can still be read. Taps on its views run whatever listeners the
        // adapter set while binding.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
