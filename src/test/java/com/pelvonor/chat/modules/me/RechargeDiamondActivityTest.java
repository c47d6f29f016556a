/*
 * Tests of the coin recharge page and its details list. One test reaches the page from a live
 * room's gift picker and checks that the recharge appears in the details. The other opens the
 * details directly and scrolls to load a second page. The stub server holds rooms, recharges and
 * balances, and the after-test step leaves any room so the room controller starts empty in the
 * next test.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.index.IndexListsTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RechargeDiamondActivityTest {

    /** Leaves the room as the app does, so that its controller holds no room for the next test. */
    @After
    public void leave() {
        AppHost.leaveRoomAndSignOut();
        // Also clears the stored session, so the next test starts signed out.
        PreferenceManager.getInstance().clear();
    }

    @Test
    public void theRoomsGiftPickerOpensTheCoinPageWhoseDetailsListTheRecharge() throws Exception {
        ApiServer server = AppHost.start();
        // Another user opens a live room on the server; the returned id is the room the app joins.
        int roomId = Fixtures.openRoom(server, "13918000161", "主播小美", "live");
        MainActivity main = AppHost.signUp(server, "13918000162");
        Fixtures.paidRecharge(server, "13918000162", 300);
        // The viewer's own uid, looked for in the room's viewer list below.
        int me = PreferenceManager.getInstance().getUserId();

        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = AppHost.next(main, BaseRoomActivity.class);
        // Joining counts as done only once the server lists the viewer in the room.
        waitFor("the viewer in the room", () -> Fixtures.viewers(server, roomId).contains(me));
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);
        tap(liveRoom.findViewById(R.id.btn_room_gift));
        // The picker counts once a GiftPickerDialogFragment is attached to the room's fragment
        // manager.
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        // The diamond recharge entry inside the picker leads to the coin page.
        tap(picker.getGiftPickerView().findViewById(R.id.cl_diamond_recharge));

        RechargeDiamondActivity coins = AppHost.next(room, RechargeDiamondActivity.class);
        // A balance of 300 matches the single recharge made after sign-up.
        waitFor("the balance", () -> "300".equals(((TickerView) coins.findViewById(R.id.tv_money)).getText()));
        tap(coins.findViewById(R.id.tv_pink_right));
        FairyTicketDetailActivity detail = AppHost.next(coins, FairyTicketDetailActivity.class);
        View row = rowShowing(detail, "充值");
        assertEquals("300", ((TextView) row.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void theCoinDetailsLoadTheirNextPageAtTheEnd() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000163");
        // 21 recharges of 10 each are one more than the first page of 20 rows.
        for (int i = 0; i < 21; i++) {
            Fixtures.paidRecharge(server, "13918000163", 10);
        }
        main.startActivity(new Intent(main, FairyTicketDetailActivity.class)
                .putExtra(FairyTicketDetailActivity.DETAIL_TYPE, FairyTicketDetailActivity.DIAMOND_DETAIL));
        FairyTicketDetailActivity detail = AppHost.next(main, FairyTicketDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.id_recyclerview);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        AtomicInteger appended = IndexListsTest.appended(list.getAdapter());

        // At the end of the list the last recharge follows, told to the list as a row added.
        waitFor("the last recharge", () -> {
            // Each check swipes the list to its end until the 21st row has arrived.
            AppHost.swipeToEnd(list, 1);
            return list.getAdapter().getItemCount() == 21;
        });
        // One appended row: the 21st recharge, the only one past the first page.
        assertEquals(1, appended.get());
    }
}
