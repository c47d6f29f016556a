/*
 * Tests the PK view from a viewer's side, with the stub server's Fixtures driving each PK stage.
 * In the first test, two anchors open rooms and a viewer with 100 recharged coins enters the
 * challenger's room. Once the PK is applied for and accepted, the viewer gives a gift and sees it
 * score for the left side. Time moved on ends the PK, and the viewer claims the bonus. More time
 * ends the result, and the fragment hides. In the second test the PK has already reached its
 * result before the viewer enters, so the fragment must show the result from the room's state
 * alone.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;

/**
 * With PAUSED looper mode, main-thread work runs only when the test idles the looper or waitFor
 * polls.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PKRoomFragmentTest {

    @Test
    public void aViewerSeesThePkOfTheRoomGivesAGiftForItsAnchorAndClaimsTheBonusOfTheWin() throws Exception {
        ApiServer server = AppHost.start();
        int challenger = Fixtures.openRoom(server, "13914300011", "挑战者", "live");
        int rival = Fixtures.openRoom(server, "13914300012", "应战者", "live");
        MainActivity main = AppHost.signUp(server, "13914300013");
        Fixtures.paidRecharge(server, "13914300013", 100);
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(challenger));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // The server must also list this viewer in the room before the PK is set up.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc() && Fixtures.viewers(server, challenger).contains(me));

        // The anchor of the room invites another anchor, who accepts: the room shows the PK, its anchor on the left.
        Fixtures.pkApply(server, "13914300011", rival);
        Fixtures.pkAccept(server, rival, "13914300011");
        // The fragment is found by its tag before the PK starts. Only its visibility, together
        // with the helper's PK mode, shows that the PK is on.
        PKRoomFragment pk = (PKRoomFragment) room.getSupportFragmentManager().findFragmentByTag("PKRoomFragment");
        waitFor("the PK shown", () -> pk.isVisible() && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode());
        View view = pk.getView();
        assertEquals("挑战者", text(view, R.id.pk_left_nickname));
        assertEquals("应战者", text(view, R.id.pk_right_nickname));

        // A gift to the room's anchor counts for her side; the gift button shows whole under the PK video.
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);
        View giftButton = liveRoom.findViewById(R.id.btn_room_gift);
        waitFor("the gift button whole in the window", () -> AppHost.wholeInWindow(giftButton));
        tap(giftButton);
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        // The picker's gift fragment is returned only once it has a selected gift, which is what
        // gets sent.
        GiftFragment gifts = waitFor("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null
                ? picker.getGiftPickerView().getGiftFragment() : null);
        // The price is read before sending, since both the expected score and the expected coins
        // follow from it.
        long price = gifts.getSelectedGift().getPrice();
        tap(gifts.getView().findViewById(R.id.button_send_gift));
        waitFor("the score moved", () -> String.valueOf(price).equals(text(view, R.id.fragment_score)));
        // The other side's score stays at "0", because the gift went only to the room's anchor.
        assertEquals("0", text(view, R.id.fragment_pk_score));

        // The PK time over, her side has won; the viewer who gave the most claims the bonus.
        Fixtures.pkElapse(server, challenger, 300);
        View claim = view.findViewById(R.id.fragement_award_ani);
        waitFor("the result and the bonus", () -> view.findViewById(R.id.fragment_result_left).isShown() && claim.isShown());
        assertEquals(R.drawable.shengli, picture(view, R.id.fragment_result_left));
        assertEquals(R.drawable.shibai, picture(view, R.id.fragment_result_right));
        tap(claim);
        Dialog prize = waitFor("the prize", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.button_get) != null ? d : null;
        });
        // The viewer started with 100, paid the price and got back a tenth of it, at least 1. For
        // a price of 5, 5/10 is 0, so the bonus is 1 and the balance is 96. For a price of 20, the
        // balance is 82.
        assertEquals(100 - price + Math.max(1, price / 10), Fixtures.coins(server, "13914300013"));
        // The prize dialog shows the same bonus with a leading "+", for example "+2" for a price
        // of 20.
        assertEquals("+" + Math.max(1, price / 10), ((TextView) prize.findViewById(R.id.tv_money)).getText().toString());
        tap(prize.findViewById(R.id.button_get));
        // Claimed, the bonus stands on the winner's side.
        waitFor("the bonus on her side", () -> !claim.isShown() && view.findViewById(R.id.fragment_award_left).isShown());

        // The result's time over, the room is back to its live.
        Fixtures.pkElapse(server, challenger, 60);
        waitFor("the PK over", () -> !RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode() && pk.isHidden());
        // The rival's stage reads "0" once the PK is over.
        assertEquals("0", Fixtures.pkStage(server, rival));
    }

    @Test
    public void aViewerComingInWhileAPkResultStandsSeesTheResult() throws Exception {
        ApiServer server = AppHost.start();
        int challenger = Fixtures.openRoom(server, "13914300014", "挑战者二", "live");
        int rival = Fixtures.openRoom(server, "13914300015", "应战者二", "live");
        Fixtures.pkApply(server, "13914300014", rival);
        Fixtures.pkAccept(server, rival, "13914300014");
        // The PK is moved to its result through the rival's id, before any viewer has entered.
        Fixtures.pkElapse(server, rival, 300);
        MainActivity main = AppHost.signUp(server, "13914300016");

        // The room's state carries its PK: a tie, lost on both sides.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(rival));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        PKRoomFragment pk = (PKRoomFragment) room.getSupportFragmentManager().findFragmentByTag("PKRoomFragment");
        waitFor("the PK shown", () -> RoomController.getInstance().isRoomInSuc() && pk.isVisible());
        View view = pk.getView();
        waitFor("the result", () -> view.findViewById(R.id.fragment_result_left).isShown() && view.findViewById(R.id.fragment_result_right).isShown());
        // No gifts were given, so both scores are equal, and both sides show R.drawable.shibai.
        assertEquals(R.drawable.shibai, picture(view, R.id.fragment_result_left));
        assertEquals(R.drawable.shibai, picture(view, R.id.fragment_result_right));
        // The room manager names the challenger as the PK host, even in the rival's room.
        assertEquals(String.valueOf(challenger), RoomController.getInstance().getRoomManager().getPkHostUid());
        // Stage "2" is what the server reports while the result stands, unlike the "0" after it.
        assertEquals("2", Fixtures.pkStage(server, rival));
    }

    /** The drawable resource an image view shows. */
    private static int picture(View view, int id) {
        // Robolectric's ShadowDrawable gives the resource id that the image view's drawable was
        // created from.
        return Shadows.shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
