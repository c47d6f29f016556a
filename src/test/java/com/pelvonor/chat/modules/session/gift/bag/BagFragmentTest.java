/*
 * Each test enters a live room as a viewer with recharged coins and wins gifts by buying a lucky
 * bag from the room's activity pager. It then opens the gift picker, switches to its bag tab and
 * sends from there. The helpers are meant to run in that order and share only the app singletons
 * and the server. enterRoom returns the room activity that winFromLuckyBag and openBag drive, and
 * shown turns the bag's grid into the text that the tests compare and wait on. The first test
 * sends one of its gifts and checks the anchor's count, the shown count and the viewer's balance.
 * The second has a count above what the bag holds refused, then sends all of it.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.customview.dialog.LuckyBagAwardDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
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

/**
 * The bag tab of a room's gift picker: the gifts a viewer won from lucky bags, sent to the anchor
 * from there instead of with coins. Each test opens bags of its own kind only, so what they draw
 * does not hang on the order the tests run in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BagFragmentTest {

    @Test
    public void aViewerSendsTheAnchorARoseWonFromALuckyBagFromTheBagTab() throws Exception {
        ApiServer server = AppHost.start();
        // Twenty coins are recharged for a bag from tab 0, whose draw the test expects to be five
        // of one gift.
        BaseRoomActivity room = enterRoom(server, "13914600001", "13914600002", 20);
        winFromLuckyBag(room, 0);
        BagFragment bag = openBag(room);
        // shown covers the whole grid, so this also asserts that nothing else is in the bag.
        assertEquals("玫瑰 x5", shown(bag));

        tap(countButton(bag, "1"));
        tap(bag.getView().findViewById(R.id.button_send_gift));
        waitFor("the rose with the anchor", () -> Fixtures.giftsReceived(server, "13914600001", "1") == 1);
        // The grid updates after the send completes, so the count falling from 5 to 4 is awaited.
        waitFor("one rose fewer in the bag", () -> "玫瑰 x4".equals(shown(bag)));
        // A balance of 0 is expected after the send, so the bag gift must not have needed coins.
        assertEquals(0, Fixtures.coins(server, "13914600002"));
    }

    @Test
    public void moreThanTheBagHoldsIsRefusedAndSendingAllEmptiesTheBag() throws Exception {
        ApiServer server = AppHost.start();
        // Two hundred coins buy a bag from tab 1, which the test expects to yield ten of one gift.
        BaseRoomActivity room = enterRoom(server, "13914600003", "13914600004", 200);
        winFromLuckyBag(room, 1);
        BagFragment bag = openBag(room);
        assertEquals("棒棒糖 x10", shown(bag));

        // 99 is more than the 10 held, so the send is refused and the anchor's received count
        // stays 0.
        tap(countButton(bag, "99"));
        tap(bag.getView().findViewById(R.id.button_send_gift));
        // The toast is read straight after the tap, with no wait.
        assertEquals("礼物个数不足", AppHost.lastToast());
        assertEquals(0, Fixtures.giftsReceived(server, "13914600003", "2"));

        // Sending exactly the 10 held is accepted.
        tap(countButton(bag, "10"));
        tap(bag.getView().findViewById(R.id.button_send_gift));
        waitFor("the lollipops with the anchor", () -> Fixtures.giftsReceived(server, "13914600003", "2") == 10);
        // The last of a gift sent, the bag is read again from the server: empty now.
        waitFor("the empty bag", () -> bag.mBagItemList.isEmpty()
                && bag.getView().findViewById(R.id.gift_layout_bottom).getVisibility() == View.INVISIBLE);
        // With no cells left in the grid, shown joins nothing and returns the empty string.
        assertEquals("", shown(bag));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    private static BaseRoomActivity enterRoom(ApiServer server, String anchor, String viewer, long coins) {
        // The anchor's room is opened as a live room. The viewer still enters it through
        // startVoiceRoom, the same entry the voice-room tests use.
        int roomId = Fixtures.openRoom(server, anchor, "背包主播", "live");
        MainActivity main = AppHost.signUp(server, viewer);
        Fixtures.paidRecharge(server, viewer, coins);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        return room;
    }

    /** Opens one lucky bag of the kind at this tab from the room's activities, as LuckyBagDialogTest does, and closes it. */
    private static void winFromLuckyBag(BaseRoomActivity room, int kind) {
        // RoomUserList is found by type with a depth-first search under the live room container.
        RoomUserList users = findType(room.findViewById(R.id.live_room_fragment_container), RoomUserList.class);
        ViewPager activities = users.findViewById(R.id.vp_activity);
        // The activities pager fills after the room loads. The test taps its first child as the
        // lucky bag entry.
        waitFor("the room's activities", () -> activities.isShown() && activities.getChildCount() > 0);
        tap(activities.getChildAt(0));
        // The dialog is a fragment tagged luckybag. It counts as ready only once its coin label
        // has been filled with the expected prefix, not merely once it exists.
        LuckyBagDialog luckyBag = waitFor("the lucky bags", () -> {
            LuckyBagDialog d = (LuckyBagDialog) room.getSupportFragmentManager().findFragmentByTag("luckybag");
            return d != null && d.getView() != null
                    && ((TextView) d.getView().findViewById(R.id.tv_coins)).getText().toString().startsWith("拥有：") ? d : null;
        });
        // kind is a tab index, and the bag bought is the one on that tab.
        tap(((TabLayout) luckyBag.getView().findViewById(R.id.tablayout)).getTabAt(kind).view);
        tap(luckyBag.getView().findViewById(R.id.ll_buy_container));
        // The award window is a plain Dialog rather than a fragment, so it is found as the latest
        // dialog Robolectric saw shown.
        LuckyBagAwardDialog award = waitFor("the gifts won", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof LuckyBagAwardDialog && d.isShowing() ? (LuckyBagAwardDialog) d : null;
        });
        // Both dialogs are dismissed so the room's gift button can be tapped next.
        tap(award.findViewById(R.id.tv_i_know));
        tap(luckyBag.getView().findViewById(R.id.iv_close));
    }

    /** The room's gift button, then the picker's bag tab; returns the bag once its gifts are shown. */
    private static BagFragment openBag(BaseRoomActivity room) {
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.btn_room_gift));
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        // The switch to the bag tab waits until the coin gifts page has a selected gift, that is,
        // until the picker has loaded.
        waitFor("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null);
        tap(picker.getGiftPickerView().findViewById(R.id.gift_layout_radio_bag));
        BagFragment bag = picker.getGiftPickerView().getBagFragment();
        // The bag fragment exists before its gifts arrive, so the wait needs both a view and a
        // non-empty grid.
        waitFor("the bag's gifts", () -> bag.getView() != null && !shown(bag).isEmpty());
        return bag;
    }

    /** What the bag's grid shows: "name xnumber" per gift. */
    private static String shown(BagFragment bag) {
        StringBuilder b = new StringBuilder();
        ViewPager pages = bag.getView().findViewById(R.id.gift_viewpager);
        // Walks every page of the ViewPager and every attached cell of each grid. Name and count
        // are joined with a space, and cells with a comma. Cells without a name view are skipped,
        // and cells that are not laid out are not read.
        for (int p = 0; p < pages.getChildCount(); p++) {
            // Each pager child is cast to RecyclerView, so a page of any other type would throw.
            RecyclerView grid = (RecyclerView) pages.getChildAt(p);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (cell.findViewById(R.id.item_name) == null) continue;
                if (b.length() > 0) b.append(", ");
                b.append(((TextView) cell.findViewById(R.id.item_name)).getText()).append(' ')
                        .append(((TextView) cell.findViewById(R.id.item_number)).getText());
            }
        }
        return b.toString();
    }

    /** The bag's button for sending this many. */
    private static View countButton(BagFragment bag, String count) {
        RecyclerView counts = bag.getView().findViewById(R.id.gift_layout_recycler);
        // Count buttons appear after layout, so the lookup is retried until a button with exactly
        // this label exists. Buttons are matched by text, not by position.
        return waitFor("the count " + count, () -> {
            for (int i = 0; i < counts.getChildCount(); i++) {
                TextView button = counts.getChildAt(i).findViewById(R.id.git_number_text);
                if (count.equals(button.getText().toString())) return button;
            }
            return null;
        });
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type. It returns null if there is none.
     */
    private static <V extends View> V findType(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
