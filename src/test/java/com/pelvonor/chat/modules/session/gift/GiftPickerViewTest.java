/*
 * Robolectric tests of who receives a gift in a voice room's gift picker, run against a stub API
 * server whose peers take mics by server calls. Each test enters a room through RoomController,
 * opens the picker from the room's gift button, and taps the recipient name to open the strip of
 * those on the mics. The first test, as a listener, picks all and sends the default gift, then
 * checks the owner's received count and the coins left, both on the server and on screen. The
 * second and third tests check the strip and the picked user when all is toggled by the owner, and
 * when the picked singer leaves the mic. App singletons such as RoomController carry over between
 * tests, so each test ends by leaving the room and signing out.
 */
package com.pelvonor.chat.modules.session.gift;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftPickerViewTest {

    @Test
    public void aListenerInAVoiceRoomGivesARoseToAllOnTheMics() throws Exception {
        ApiServer server = AppHost.start();
        // The room belongs to a separate owner account. The user signed up next is only a listener
        // in it.
        int roomId = Fixtures.openRoom(server, "13914600011", "群送主播", "voice");
        MainActivity main = AppHost.signUp(server, "13914600012");
        // Ten coins are recharged. One gift sent must leave 9, and both the server and the
        // picker's balance label are checked for that.
        Fixtures.paidRecharge(server, "13914600012", 10);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // Entering the room completes after the activity opens, so isRoomInSuc is polled.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        tap(room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.btn_room_gift));
        // The gift button shows the picker rather than returning it, so the picker is looked up by
        // type among the room's fragments and counts only once it is added.
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        GiftPickerView view = picker.getGiftPickerView();
        // The gift list is ready once a gift is selected by default. That default gift is the one
        // sent below.
        GiftFragment gifts = waitFor("the gifts", () -> view.getGiftFragment().getSelectedGift() != null ? view.getGiftFragment() : null);
        // The recipient's name opens the strip of those on the mics, headed by the room's owner; "all" picks them all.
        tap(view.findViewById(R.id.textView_nickname));
        // The tap on the name must open the strip container at once, without waiting.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cl_gift_layout_send_to_ry).getVisibility());
        tap(view.findViewById(R.id.gift_layout_send_all));
        // The label is compared with the app's own string resource for all, so the check holds in
        // any locale.
        assertEquals(room.getString(R.string.all), ((TextView) view.findViewById(R.id.textView_nickname)).getText().toString());

        tap(gifts.getView().findViewById(R.id.button_send_gift));
        // The send is async, so the owner's received count for this gift is awaited until it is
        // exactly 1.
        waitFor("the rose with the owner", () -> Fixtures.giftsReceived(server, "13914600011", "1") == 1);
        // On the server 10 minus one gift leaves 9. The on-screen balance updates separately, so
        // it is awaited on its own.
        assertEquals(9, Fixtures.coins(server, "13914600012"));
        waitFor("the coins left shown", () -> "9".equals(((TextView) view.findViewById(R.id.textView_money)).getText().toString()));
    }

    @Test
    public void theOwnerWhoPicksOneOfAllAndThenUndoesAllKeepsThatOnePicked() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914600021");
        // The owner's user id is used as the room id in the singer's calls, so the room opened
        // next is expected to be keyed by it.
        int me = PreferenceManager.getInstance().getUserId();
        Fixtures.openRoom(server, "13914600021", "房主", "voice");
        Peer singer = Peer.signUp(server, "13914600022", 2, "麦上的甲");
        singer.enterRoom(me);
        // The singer takes a mic through the server before the owner enters, so the mic list is
        // already filled when the room loads.
        assertEquals("ok", singer.call("room/start-talk", "id=" + me).getString("status"));
        // startVoiceRoom gets no room id here. The wait below confirms that the room entered is
        // the one the singer sits in.
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // Entry alone is not enough. The helper's mic list must be loaded and hold exactly one
        // talking user before the picker opens.
        waitFor("the singer on the mic", () -> RoomController.getInstance().isRoomInSuc()
                && RoomController.getInstance().getBaseRoomHelper().getMicList() != null
                && RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user().size() == 1);

        tap(room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.btn_room_gift));
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        GiftPickerView view = picker.getGiftPickerView();
        RecyclerView strip = view.findViewById(R.id.gift_layout_send_to_ry);
        tap(view.findViewById(R.id.textView_nickname));
        // "All" takes the owner out of the strip, so the singer is its first row; a tap on the singer picks them alone.
        tap(view.findViewById(R.id.gift_layout_send_all));
        // Row 0 is awaited rather than read at once, because the strip's rows change after all is
        // tapped. The row counts only once it shows the singer's nickname.
        View singerRow = waitFor("the singer first in the strip", () -> {
            View first = strip.getLayoutManager().findViewByPosition(0);
            return first != null && AppHost.viewShowing(first, "麦上的甲") != null ? first : null;
        });
        tap(singerRow);
        // "All" once more: the owner comes back first in the strip, and the singer stays the one picked.
        tap(view.findViewById(R.id.gift_layout_send_all));
        // After all is tapped a second time, the adapter's picked user must still be the singer's
        // uid alone.
        assertEquals(String.valueOf(singer.uid), ((GiftUserAdapter) strip.getAdapter()).getGiftUser());
        // The owner's row is recognised because it does not show the singer's name. It is known
        // not to be picked because its no-select marker is visible.
        waitFor("the owner back, not picked", () -> {
            View first = strip.getLayoutManager().findViewByPosition(0);
            return first != null && AppHost.viewShowing(first, "麦上的甲") == null
                    && first.findViewById(R.id.gift_no_select_user).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void theStripClosesAfterThePickedSingerLeftTheMic() throws Exception {
        ApiServer server = AppHost.start();
        // Here the room id returned by openRoom serves both the singer's calls and the listener's
        // entry.
        int roomId = Fixtures.openRoom(server, "13914600031", "房主", "voice");
        Peer singer = Peer.signUp(server, "13914600032", 2, "麦上的乙");
        singer.enterRoom(roomId);
        assertEquals("ok", singer.call("room/start-talk", "id=" + roomId).getString("status"));
        MainActivity main = AppHost.signUp(server, "13914600033");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the singer on the mic", () -> RoomController.getInstance().isRoomInSuc()
                && RoomController.getInstance().getBaseRoomHelper().getMicList() != null
                && RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user().size() == 1);

        tap(room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.btn_room_gift));
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        GiftPickerView view = picker.getGiftPickerView();
        RecyclerView strip = view.findViewById(R.id.gift_layout_send_to_ry);
        // The strip holds the owner, then the singer, who is picked.
        tap(view.findViewById(R.id.textView_nickname));
        // Position 1 is scrolled into view so the layout manager has a view to return for it.
        strip.scrollToPosition(1);
        // Tapping the singer's row picks them. The next tap on the name closes the strip.
        tap(waitFor("the singer in the strip", () -> strip.getLayoutManager().findViewByPosition(1)));
        tap(view.findViewById(R.id.textView_nickname));

        // The singer leaves the mic; the strip opens with the owner alone, and closes.
        singer.call("room/end-talk", "id=" + roomId);
        waitFor("the mic empty", () -> RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user().isEmpty());
        tap(view.findViewById(R.id.textView_nickname));
        // Reopened, the strip holds a single row, because the picked singer is no longer on a mic.
        assertEquals(1, strip.getAdapter().getItemCount());
        tap(view.findViewById(R.id.textView_nickname));
        // The next tap must still close the strip, even though the picked user is no longer in it.
        assertEquals(View.GONE, view.findViewById(R.id.cl_gift_layout_send_to_ry).getVisibility());
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
