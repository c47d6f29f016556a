/*
 * Robolectric tests of random PK from the live anchor's user-list PK button. In one test the
 * anchor is paired at once with another anchor who is waiting in a PK season. In the other, a free
 * match is cancelled, the next match is offered for 100 coins, too few coins open a recharge
 * offer, and after a recharge the bought match is taken. goLive, randomPk and confirm share the
 * flow, and waits poll RoomController's state under a paused looper.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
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
public class RoomUserListTest {

    @Test
    public void aLiveAnchorAsksForARandomPkAndIsPairedWithAnAnchorWaiting() throws Exception {
        ApiServer server = AppHost.start();
        // The other anchor opens a live room and joins the PK season, so she is waiting when the
        // random match is asked for.
        int waiting = Fixtures.openRoom(server, "13914300021", "等待的主播", "live");
        Fixtures.pkJoinSeason(server, "13914300021");
        MainActivity main = AppHost.signUp(server, "13914300022");
        Fixtures.avatar(server, "13914300022");
        int me = PreferenceManager.getInstance().getUserId();
        BaseRoomActivity room = goLive(server, main, me);

        randomPk(room);
        // The PK view is the fragment tagged "PKRoomFragment"; it is shown only once the
        // controller is in PK mode.
        PKRoomFragment pk = (PKRoomFragment) room.getSupportFragmentManager().findFragmentByTag("PKRoomFragment");
        waitFor("the PK shown", () -> pk.isVisible() && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode());
        // The PK opponent's host uid equals the waiting anchor's room id, which the manager holds
        // as a string.
        assertEquals(String.valueOf(waiting), RoomController.getInstance().getRoomManager().getPkHostUid());
        assertEquals("等待的主播", ((TextView) pk.getView().findViewById(R.id.pk_right_nickname)).getText().toString());
        assertFalse(RoomController.getInstance().isMatchingPk());
        // The server's stage for the waiting anchor's room reads "1" once the pair is made.
        assertEquals("1", Fixtures.pkStage(server, waiting));
    }

    @Test
    public void randomPksBeyondTheFreeOneOfTheDayAreBoughtWithCoinsAndAWaitCanBeCancelled() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914300023");
        Fixtures.avatar(server, "13914300023");
        int me = PreferenceManager.getInstance().getUserId();
        BaseRoomActivity room = goLive(server, main, me);
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // The free one: waiting, until cancelled from the PK button.
        randomPk(room);
        // The free daily match starts waiting, shown by the controller's matching flag and by the
        // on-screen waiting view.
        waitFor("matching", () -> RoomController.getInstance().isMatchingPk() && liveRoom.findViewById(R.id.room_pk_waiting).isShown());
        tap(liveRoom.findViewById(R.id.room_pk));
        // During a match, tapping the PK button asks whether to cancel, and yes stops the
        // matching.
        tap(confirm(room.getString(R.string.cancel_pk_matching)).findViewById(R.id.yes));
        waitFor("not matching", () -> !RoomController.getInstance().isMatchingPk());

        // Another is offered for coins; with too few, the recharge offer says how many are missing.
        randomPk(room);
        // The free match was used, even though it was cancelled, so the next one asks to spend 100
        // coins.
        tap(confirm("今日免费随机PK次数已用完，花费100金币再匹配一次？").findViewById(R.id.yes));
        Dialog recharge = waitFor("the recharge offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_no_money) != null ? d : null;
        });
        // A new account has 0 coins, so 100 are missing for the 100-coin match.
        assertEquals("金币不足，还差100金币", ((TextView) recharge.findViewById(R.id.tv_no_money)).getText().toString());
        recharge.dismiss();

        Fixtures.paidRecharge(server, "13914300023", 100);
        randomPk(room);
        tap(confirm("今日免费随机PK次数已用完，花费100金币再匹配一次？").findViewById(R.id.yes));
        waitFor("bought", () -> "购买成功".equals(AppHost.lastToast()));
        // The 100 coins recharged are all spent on the purchase, leaving a balance of 0.
        assertEquals(0, Fixtures.coins(server, "13914300023"));
        // The bought match is taken with no further confirmation, and matching starts.
        randomPk(room);
        waitFor("matching again", RoomController.getInstance()::isMatchingPk);
        assertTrue(liveRoom.findViewById(R.id.room_pk_waiting).isShown());
    }

    /** The signed-in user goes live from their own room's start page. */
    private static BaseRoomActivity goLive(ApiServer server, MainActivity main, int me) {
        // The start page must be shown and the agreement checked before the start tap. The server
        // reporting the room open marks the anchor as live.
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        waitFor("live", () -> Fixtures.isOpen(server, me));
        return room;
    }

    /** The room's PK button, then random PK. */
    private static void randomPk(BaseRoomActivity room) {
        View pkButton = room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.room_pk);
        waitFor("the PK button", pkButton::isShown);
        tap(pkButton);
        // The PK button first opens a choice dialog; the random option there starts or offers a
        // match.
        Dialog invite = waitFor("the PK choice", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_random_pK) != null ? d : null;
        });
        tap(invite.findViewById(R.id.tv_random_pK));
    }

    /** The confirmation showing this text. */
    private static Dialog confirm(String text) {
        return waitFor("the question " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null
                    && text.equals(((TextView) d.findViewById(R.id.content)).getText().toString()) ? d : null;
        });
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
