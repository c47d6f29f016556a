/*
 * A Robolectric test that checks the room's daily rank counts gifts. The stub server opens two
 * live rooms, and a new user with 100 coins enters the first one. The user sends ten of the
 * preselected gift through the gift picker, and the send is confirmed when the stub server shows
 * 90 coins left. The rank dialog must then list only the first anchor: rank 1, her name, an income
 * of 5 and the living indicator shown. The second anchor got nothing, so she must be absent.
 */
package com.pelvonor.chat.modules.room.fragments;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.modules.session.gift.GiftFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;


import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomRankFragmentTest {

    @Test
    public void theRoomsDailyRankPlacesTheAnchorsByTheGiftsTheyGot() throws Exception {
        ApiServer server = AppHost.start();
        // The anchor of this room receives the gifts. The second room is a control that receives
        // none.
        int roomId = Fixtures.openRoom(server, "13914100001", "榜上主播", "live");
        Fixtures.openRoom(server, "13914100002", "无礼主播", "live");
        MainActivity main = AppHost.signUp(server, "13914100003");
        // 100 coins are credited; ten 1-coin gifts leave 100 - 10 = 90.
        Fixtures.paidRecharge(server, "13914100003", 100);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // The gift and rank buttons are looked up inside this container.
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // Ten roses (10 coins) to the anchor: half of it is her income.
        tap(liveRoom.findViewById(R.id.btn_room_gift));
        // The picker is a dialog fragment in the room's manager. The isAdded check skips a
        // fragment instance that is no longer attached.
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        // The gift fragment is returned only once it has a selected gift, so the send below always
        // has one.
        GiftFragment gifts = waitFor("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null
                ? picker.getGiftPickerView().getGiftFragment() : null);
        RecyclerView numbers = gifts.getView().findViewById(R.id.gift_layout_recycler);
        // Position 1 of the count list is expected to hold "10", which the assertion below
        // confirms before it is tapped.
        RecyclerView.ViewHolder ten = numbers.getAdapter().createViewHolder(numbers, numbers.getAdapter().getItemViewType(1));
        numbers.getAdapter().bindViewHolder(ten, 1);
        // The item view is either the label itself or a layout whose child shows "10".
        TextView tenLabel = ten.itemView instanceof TextView ? (TextView) ten.itemView : (TextView) AppHost.viewShowing(ten.itemView, "10");
        assertEquals("10", tenLabel.getText().toString());
        tap(tenLabel);
        tap(gifts.getView().findViewById(R.id.button_send_gift));
        waitFor("the coins taken", () -> Fixtures.coins(server, "13914100003") == 90);
        picker.dismiss();

        tap(liveRoom.findViewById(R.id.cl_rank));
        RoomRankListDialog ranks = waitFor("the rank list", () -> (RoomRankListDialog) room.getSupportFragmentManager()
                .findFragmentByTag("RoomRankListDialog"));
        // The rank fragment is a child of the dialog, and it is taken only once its view exists.
        RoomRankFragment list = waitFor("the list fragment", () -> (RoomRankFragment) ranks.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RoomRankFragment && f.getView() != null).findFirst().orElse(null));
        RecyclerView rows = list.getView().findViewById(R.id.lrv_one_to_one_list);
        // The current-rank view reading "1" shows the rank data has arrived before the rows are
        // read.
        waitFor("the anchor's place", () -> "1".equals(((TextView) list.getView().findViewById(R.id.room_rank_now_rank)).getText().toString()));
        // The anchor without gifts is not on the board.
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("榜上主播", ((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString());
        // She earns half of the 10-coin gift: 10 / 2 = 5.
        assertEquals("5", ((TextView) row.itemView.findViewById(R.id.item_money)).getText().toString());
        // The living indicator is shown because her room was opened as live.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.sdv_living_animate).getVisibility());
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

}
