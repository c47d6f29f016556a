/*
 * Drives the app under Robolectric against a stub API server to check how a live anchor answers a
 * PK invitation from another anchor. Each test starts the server and signs up a user. It takes
 * that user live through goLive. Fixtures then make a second anchor send the invitation, and
 * invitation waits for the answer dialog. The first test accepts, checks the PK screen and both
 * rooms' stage on the server, then closes the room and confirms the quit. The second lets the
 * inviter pair with someone else first and checks that the late acceptance is refused.
 */
package com.pelvonor.chat.modules.room.widgets;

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
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.Fixtures;

/**
 * In PAUSED looper mode, main-thread messages run only when the looper is idled, which is why
 * invitation idles it on every poll before looking for the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PkAnswerDialogTest {

    @Test
    public void aLiveAnchorAcceptsAPkInvitationSeesThePkAndQuitsIt() throws Exception {
        ApiServer server = AppHost.start();
        // The returned id is used as the rival's room key for pkStage and is also compared, as a
        // string, with the PK host uid that the room manager reports.
        int rival = Fixtures.openRoom(server, "13914300001", "对手主播", "live");
        MainActivity main = AppHost.signUp(server, "13914300002");
        Fixtures.avatar(server, "13914300002");
        // The signed-up user's id is the target of the invitation and the key for this user's own
        // room on the server.
        int me = PreferenceManager.getInstance().getUserId();
        BaseRoomActivity room = goLive(server, main, me);

        Fixtures.pkApply(server, "13914300001", me);
        Dialog answer = invitation();
        tap(answer.findViewById(R.id.dialog_accept));
        // The fragment is looked up once by tag and then polled. The wait needs both the fragment
        // visible and the room helper's PK flag set.
        PKRoomFragment pk = (PKRoomFragment) room.getSupportFragmentManager().findFragmentByTag("PKRoomFragment");
        waitFor("the PK shown", () -> pk.isVisible() && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode());
        // Accepting must dismiss the answer dialog.
        assertTrue(!answer.isShowing());
        // Both rooms are in the PK's first stage; this room's side is on the left.
        assertEquals("1", Fixtures.pkStage(server, rival));
        assertEquals("1", Fixtures.pkStage(server, me));
        View view = pk.getView();
        // The opponent's label shows the nickname the rival's room was opened with.
        assertEquals("对手主播", ((TextView) view.findViewById(R.id.pk_right_nickname)).getText().toString());
        assertEquals(String.valueOf(rival), RoomController.getInstance().getRoomManager().getPkHostUid());

        // Closing the room during a PK asks first, then quits the PK for both rooms.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageButton_close));
        // waitFor returns the lambda's result once it is non-null. Here that is the newest showing
        // dialog that has a yes button.
        Dialog confirm = waitFor("the quit question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null ? d : null;
        });
        tap(confirm.findViewById(R.id.yes));
        // Confirming must clear the PK flag and hide the PK fragment. Neither alone counts as the
        // PK being over.
        waitFor("the PK over", () -> !RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode() && pk.isHidden());
        assertEquals("0", Fixtures.pkStage(server, rival));
        // Quitting the PK resets the rival's stage, but this anchor's own room stays open on the
        // server.
        assertTrue(Fixtures.isOpen(server, me));
    }

    @Test
    public void anInvitationWhoseInviterWentIntoAnotherPkMeanwhileCannotBeAccepted() throws Exception {
        ApiServer server = AppHost.start();
        Fixtures.openRoom(server, "13914300003", "抢先主播", "live");
        int other = Fixtures.openRoom(server, "13914300004", "另一主播", "live");
        MainActivity main = AppHost.signUp(server, "13914300005");
        Fixtures.avatar(server, "13914300005");
        int me = PreferenceManager.getInstance().getUserId();
        goLive(server, main, me);

        // The invitation reaches the app and its dialog is on screen before the inviter's state
        // changes. This order makes the accept tap act on a stale invitation.
        Fixtures.pkApply(server, "13914300003", me);
        Dialog answer = invitation();
        // She invited another anchor too, who accepted first.
        Fixtures.pkApply(server, "13914300003", other);
        Fixtures.pkAccept(server, other, "13914300003");
        tap(answer.findViewById(R.id.dialog_accept));
        // The refusal is seen only through the last toast's text. The dialog stays up, and neither
        // this room nor its PK state changes.
        waitFor("the refusal", () -> "对方正在PK中".equals(AppHost.lastToast()));
        assertTrue(answer.isShowing());
        assertFalse(RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode());
        assertEquals("0", Fixtures.pkStage(server, me));
        // The other anchor, who accepted first, stays in stage one of the PK.
        assertEquals("1", Fixtures.pkStage(server, other));
    }

    /** The signed-in user goes live from their own room's start page. */
    static BaseRoomActivity goLive(ApiServer server, MainActivity main, int me) {
        // startLiveRoom opens the user's own room, and next returns the activity it started. The
        // wait needs the room entered and the start button shown before the agreement box is
        // ticked and start is tapped.
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        // Going live counts only once the server reports the room open.
        waitFor("live", () -> Fixtures.isOpen(server, me));
        return room;
    }

    /** The answer dialog of an invitation heard on the room's topic. */
    static Dialog invitation() {
        // Each poll idles the main looper so queued topic messages are handled. Only the newest
        // showing dialog that has an accept button matches, so other dialogs are passed over.
        return waitFor("the invitation", () -> {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_accept) != null ? d : null;
        });
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
