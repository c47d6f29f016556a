/*
 * Tests friend PK between live anchors against the stub server. In the first test, a signed-up
 * user follows another live anchor from her room and leaves. The user then goes live through
 * goLive and invites her from the list that openFriendPk shows. Invitations from a further anchor,
 * seeded by Fixtures.pkApply, are then answered in the answer dialog. The second test turns the
 * accept switch off and checks, through the app's request queue and the server's refusal, that no
 * invitation gets through. signOut runs after each test because the room singletons outlive it.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.FriendPkFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendPkDialogTest {

    @Test
    public void aLiveAnchorInvitesAFollowedAnchorToAPkAndRefusesAnInvitation() throws Exception {
        ApiServer server = AppHost.start();
        int friend = Fixtures.openRoom(server, "13914200001", "好友主播", "live");
        MainActivity main = AppHost.signUp(server, "13914200002");
        // The signed-up user's avatar is set through Fixtures before going live, in both tests.
        Fixtures.avatar(server, "13914200002");
        int me = PreferenceManager.getInstance().getUserId();

        // Following the other anchor from her room puts her on the friend-PK list.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(friend));
        BaseRoomActivity hers = next(main, BaseRoomActivity.class);
        waitFor("her room entered", () -> RoomController.getInstance().isRoomInSuc());
        View herRoom = hers.findViewById(R.id.live_room_fragment_container);
        View fans = herRoom.findViewById(R.id.btn_room_fans);
        tap(herRoom.findViewById(R.id.iv_fav));
        // The fans button being shown is the sign the test takes that the follow went through.
        waitFor("followed", fans::isShown);
        tap(herRoom.findViewById(R.id.imageButton_close));
        // Leaving is confirmed on the server's viewer list, so the user is out of her room before
        // going live.
        waitFor("out of her room", () -> !Fixtures.viewers(server, friend).contains(me));

        BaseRoomActivity room = goLive(server, main, me);
        // PK -> friend PK: the followed anchor is live, with the invite button.
        FriendPkDialog friends = openFriendPk(room);
        // The list is a child fragment of the dialog; it is taken only once it has a view, since
        // its RecyclerView is read next.
        FriendPkFragment list = waitFor("the list", () -> (FriendPkFragment) friends.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FriendPkFragment && f.getView() != null).findFirst().orElse(null));
        RecyclerView rows = list.getView().findViewById(R.id.fragment_ranking_recyclerview);
        waitFor("the friend", () -> rows.getAdapter().getItemCount() == 2); // her row and the footer
        // The accept switch is read as on before anything is invited; the second test relies on
        // the same starting state before turning it off.
        waitFor("the switch read", () -> ((CheckBox) friends.getView().findViewById(R.id.checkbox_accept)).isChecked());
        // The row is bound straight from the adapter, as the row helpers in the other dialog tests
        // do, so its invite button can be reached without layout.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("好友主播", ((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString());
        View inviteButton = row.itemView.findViewById(R.id.item_btn);
        assertEquals(View.VISIBLE, inviteButton.getVisibility());
        assertTrue(inviteButton.isEnabled());
        tap(inviteButton);
        // Success shows as a toast, which is awaited because it follows the server's answer.
        waitFor("the invitation sent", () -> room.getString(R.string.invitation_has_sent).equals(AppHost.lastToast()));

        // Another live anchor invites this one: the answer dialog names her; refusing closes it.
        Fixtures.openRoom(server, "13914200003", "挑战主播", "live");
        Fixtures.pkApply(server, "13914200003", me);
        // Each poll drains the paused main looper itself, so the work posted for the pushed
        // invitation runs and the dialog can appear; the dialog is recognised by its refuse
        // button.
        Dialog answer = waitFor("the invitation", () -> {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_refuse) != null ? d : null;
        });
        assertEquals("挑战主播", ((TextView) answer.findViewById(R.id.right_name)).getText().toString());
        tap(answer.findViewById(R.id.dialog_refuse));
        // The looper is drained on each poll for the dismissal as well.
        waitFor("the invitation refused", () -> {
            ShadowLooper.idleMainLooper();
            return !answer.isShowing();
        });
        // Refused, it is gone: she may invite again at once, and is refused again.
        Fixtures.pkApply(server, "13914200003", me);
        // The second answer dialog is fetched through PkAnswerDialogTest's invitation helper;
        // being able to refuse it shows that the first refusal left nothing pending.
        Dialog again = PkAnswerDialogTest.invitation();
        tap(again.findViewById(R.id.dialog_refuse));
        waitFor("the second invitation refused", () -> !again.isShowing());
    }

    @Test
    public void anAnchorWhoTurnsTheSwitchOffGetsNoInvitations() throws Exception {
        ApiServer server = AppHost.start();
        Fixtures.openRoom(server, "13914200004", "挑战主播二", "live");
        MainActivity main = AppHost.signUp(server, "13914200005");
        Fixtures.avatar(server, "13914200005");
        int me = PreferenceManager.getInstance().getUserId();
        BaseRoomActivity room = goLive(server, main, me);
        FriendPkDialog friends = openFriendPk(room);
        CheckBox accept = friends.getView().findViewById(R.id.checkbox_accept);
        waitFor("the switch read", accept::isChecked);

        AtomicBoolean answered = new AtomicBoolean();
        // The flag flips only when a finished request's URL has both pk/switch and status=0.
        // compareAndSet from false keeps it set once true; for example, a request to another path
        // calls compareAndSet(false, false) and leaves it false.
        RequestQueue.RequestFinishedListener<Object> switched =
                request -> answered.compareAndSet(false, request.getUrl().contains("pk/switch") && request.getUrl().contains("status=0"));
        MySingleton.getInstance().getRequestQueue().addRequestFinishedListener(switched);
        tap(accept);
        waitFor("the switch turned off", answered::get);
        // The listener is removed at once, so it does not stay on the shared request queue after
        // this check.
        MySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(switched);
        // With the switch off, pkApply must throw IllegalStateException carrying the server's
        // refusal message; if it returns normally, fail ends the test.
        try {
            Fixtures.pkApply(server, "13914200004", me);
            fail("invited with the switch off");
        } catch (IllegalStateException refused) {
            assertEquals("对方未开启好友PK邀请", refused.getMessage());
        }
        // The switch stays off on screen after the refused invitation.
        assertFalse(accept.isChecked());
    }

    /** The signed-in user goes live from their own room's start page. */
    private static BaseRoomActivity goLive(ApiServer server, MainActivity main, int me) {
        // Starts the user's own live room and waits until the room is entered and the start page's
        // button is shown.
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        // The helper returns only once the server reports the user's room open.
        waitFor("live", () -> Fixtures.isOpen(server, me));
        return room;
    }

    /** The room's PK button, then friend PK. */
    private static FriendPkDialog openFriendPk(BaseRoomActivity room) {
        // The PK choice dialog is identified by its friend-PK entry. The friend PK dialog is then
        // looked up by its tag on the activity's fragment manager, polled until it has been added.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.room_pk));
        Dialog invite = waitFor("the PK choice", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_friend_pk) != null ? d : null;
        });
        tap(invite.findViewById(R.id.tv_friend_pk));
        return waitFor("the friend PK list", () -> (FriendPkDialog) room.getSupportFragmentManager().findFragmentByTag("FriendPkDialog"));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
