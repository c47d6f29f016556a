/*
 * Tests the invite-to-talk dialog of voice rooms against the stub server, plus one adapter test
 * without a server. The anchor tests open a voice room, seed listeners or admins through Fixtures,
 * then pick the invite entry in an empty seat's menu. That entry adds the dialog under the tag
 * "voice_invite", whose ViewPager holds the online list and, for the owner, the admin list. The
 * listener tests enter another anchor's room and either answer a pushed invitation or open the
 * online list from the user-list icon. The list and row helpers reach a page's RecyclerView and a
 * bound row without layout, and signOut runs after each test.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.adapter.InviteToTalkAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.common.log.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteToTalkDialogTest {

    @Test
    public void anAnchorInvitesAListenerFromTheOnlineListToASeat() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914500001");
        int anchor = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voice = own.findViewById(R.id.voice_room_fragment_container);
        VoiceRoomSeatView seats = voice.findViewById(R.id.voice_seat_view);
        waitFor("the seats", () -> seats.getUserSeat(0) == 1);
        int listener = Fixtures.enterRoom(server, anchor, "13914500002", "听众甲");
        // The admin is checked on the second page; the online page lists only the listener.
        Fixtures.roomAdmin(server, anchor, "13914500003", "房管乙");

        // An empty seat's menu invites to it: the online list (the anchor's own row left out) and,
        // for the owner, the admin list.
        tap(voice.findViewById(R.id.seat_03));
        tap(dialogItem(own.getString(R.string.invite_to_voice_talk)));
        // The dialog is a fragment found by its tag, polled until the menu's tap has added it.
        InviteToTalkDialog invite = waitFor("the invite list", () ->
                (InviteToTalkDialog) own.getSupportFragmentManager().findFragmentByTag("voice_invite"));
        // The pager is reached through the dialog's view, which exists only once the fragment has
        // been created.
        ViewPager pages = waitFor("the pages", () -> invite.getView() == null ? null : invite.getView().findViewById(R.id.vp));
        // Two pages, the second titled with the admin string, is the owner's layout; the listener
        // test further down sees only one page.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(own.getString(R.string.admin), pages.getAdapter().getPageTitle(1).toString());
        RecyclerView admins = list(invite, 1);
        waitFor("the admin listed", () -> admins.getAdapter().getItemCount() == 1);
        assertEquals("房管乙", ((TextView) row(admins, 0).findViewById(R.id.tv_name)).getText().toString());
        RecyclerView online = list(invite, 0);
        // The online page holds one row even though the anchor is in the room as well.
        waitFor("the listener listed", () -> online.getAdapter().getItemCount() == 1);
        View row = row(online, 0);
        assertEquals("听众甲", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        tap(row);
        // The toast is asserted right after the tap, before any wait, so the tap itself shows it;
        // the server's record is awaited next.
        assertEquals(own.getString(R.string.invitation_has_sent), AppHost.lastToast());
        // invitedTo gives the seat the listener was invited to: 2 here, since seat_03 is seat 2.
        // The later tests show it is null where the server holds no invitation.
        waitFor("the invitation on the server", () -> Integer.valueOf(2).equals(Fixtures.invitedTo(server, anchor, listener)));
        // After sending, the dialog is gone: the tag lookup returns null.
        waitFor("the list closed", () -> own.getSupportFragmentManager().findFragmentByTag("voice_invite") == null);
    }

    @Test
    public void theOwnerScrollsToTheEndOfEightAdminsAndEachIsListedOnce() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914510100");
        int anchor = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voice = own.findViewById(R.id.voice_room_fragment_container);
        waitFor("the seats", () -> ((VoiceRoomSeatView) voice.findViewById(R.id.voice_seat_view)).getUserSeat(0) == 1);
        // The loop seeds eight admins with distinct phone numbers and with nicknames numbered 1 to
        // 8.
        for (int i = 1; i <= 8; i++) {
            Fixtures.roomAdmin(server, anchor, "1391451011" + i, "房管" + i);
        }

        tap(voice.findViewById(R.id.seat_03));
        tap(dialogItem(own.getString(R.string.invite_to_voice_talk)));
        InviteToTalkDialog invite = waitFor("the invite list", () ->
                (InviteToTalkDialog) own.getSupportFragmentManager().findFragmentByTag("voice_invite"));
        waitFor("the pages", () -> invite.getView() != null);
        // The admin page is reached by tapping its tab, found by its shown title.
        tap(AppHost.viewShowing(invite.getView(), own.getString(R.string.admin)));
        LoadMoreRecyclerView admins = (LoadMoreRecyclerView) list(invite, 1);
        waitFor("the admins listed", () -> admins.getAdapter().getItemCount() == 8);
        // The whole admin list comes at once: its end shows "no more" and no row comes twice.
        AppHost.swipeToEnd(admins, 1);
        waitFor("the end of the list", () -> admins.getStatus() == LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
        assertEquals(8, admins.getAdapter().getItemCount());
    }

    @Test
    public void aListenerAcceptsAnInvitationAndTakesTheSeatOffered() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500004", "语音主播三", "voice");
        // Debug logging is switched on before sign-up, ahead of the chat connection it reports on.
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MainActivity main = AppHost.signUp(server, "13914500005");
        int me = PreferenceManager.getInstance().getUserId();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        VoiceRoomSeatView seats = room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.voice_seat_view);
        waitFor("the seats", () -> seats.getUserSeat(0) == 1);
        // Waiting for the subscription before inviteTalk keeps the push from going out before the
        // client listens on the room's topic.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));

        // The invitation offers seat 3.
        Fixtures.inviteTalk(server, roomId, me, 3);
        // The invitation dialog is told apart by a yes button whose text is the accept string;
        // contentEquals compares that string with the view's CharSequence text.
        Dialog asked = waitFor("the invitation", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null
                    && room.getString(R.string.accept).contentEquals(((TextView) d.findViewById(R.id.yes)).getText()) ? d : null;
        });
        tap(asked.findViewById(R.id.yes));
        // Accepting puts the listener on seat 3, index 2 of the server's array, and afterwards the
        // server holds no invitation for them.
        waitFor("the listener on seat 3", () -> seats.getUserSeat(me) == 3);
        assertArrayEquals(new int[]{0, 0, me, 0, 0, 0, 0, 0, 0}, Fixtures.seated(server, roomId));
        assertNull(Fixtures.invitedTo(server, roomId, me));
    }

    @Test
    public void anInvitationToAClosedSeatIsRefused() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914500006");
        int anchor = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity own = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voice = own.findViewById(R.id.voice_room_fragment_container);
        waitFor("the seats", () -> ((VoiceRoomSeatView) voice.findViewById(R.id.voice_seat_view)).getUserSeat(0) == 1);
        int listener = Fixtures.enterRoom(server, anchor, "13914500007", "听众戊");
        // Seat 4, shown by seat_05, is closed on the server before its menu is opened.
        Fixtures.closeSeat(server, anchor, 4);

        // The anchor's menu of a seat they closed still offers the invitation; the server refuses it.
        tap(voice.findViewById(R.id.seat_05));
        tap(dialogItem(own.getString(R.string.invite_to_voice_talk)));
        InviteToTalkDialog invite = waitFor("the invite list", () ->
                (InviteToTalkDialog) own.getSupportFragmentManager().findFragmentByTag("voice_invite"));
        waitFor("the pages", () -> invite.getView() != null);
        RecyclerView online = list(invite, 0);
        waitFor("the listener listed", () -> online.getAdapter().getItemCount() == 1);
        tap(row(online, 0));
        // The server's refusal reaches the user as a toast carrying its message, which is awaited;
        // no invitation is stored.
        waitFor("the refusal", () -> "该麦位已关闭".equals(AppHost.lastToast()));
        assertNull(Fixtures.invitedTo(server, anchor, listener));
    }

    @Test
    public void aListenerSeesOnlyTheOnlineListFromTheUserList() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914500008", "语音主播六", "voice");
        // Another listener enters before this user, so the online list later holds both of them.
        int other = Fixtures.enterRoom(server, roomId, "13914500009", "听众庚");
        MainActivity main = AppHost.signUp(server, "13914500010");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        // The "all" icon of the room's user list opens the online list, without a seat to invite
        // to and without the owner's admin list: a row's tap sends nothing.
        tap(room.findViewById(R.id.voice_room_fragment_container).findViewById(R.id.iv_all));
        InviteToTalkDialog invite = waitFor("the online list", () ->
                (InviteToTalkDialog) room.getSupportFragmentManager().findFragmentByTag("voice_invite"));
        ViewPager pages = waitFor("the pages", () -> invite.getView() == null ? null : invite.getView().findViewById(R.id.vp));
        // One page only: a listener gets no admin list.
        assertEquals(1, pages.getAdapter().getCount());
        RecyclerView online = list(invite, 0);
        waitFor("both listeners listed", () -> online.getAdapter().getItemCount() == 2);
        // Row 0 is the listener who entered first.
        View row = row(online, 0);
        assertEquals("听众庚", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The last toast is captured before the tap and compared after it. The tap shows nothing
        // new, stores no invitation and leaves the same dialog under its tag.
        String before = AppHost.lastToast();
        tap(row);
        assertEquals(before, AppHost.lastToast());
        assertNull(Fixtures.invitedTo(server, roomId, other));
        assertEquals(invite, room.getSupportFragmentManager().findFragmentByTag("voice_invite"));
    }

    /**
     * Builds users numbered from from to to, both included, with uid 900000 plus the number and a
     * nickname ending in the number. For example, listeners(11, 20) gives ten users, uid 900011 to
     * 900020; a range with from above to gives an empty list.
     */
    private static List<User> listeners(int from, int to) {
        List<User> page = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("听众" + i);
            page.add(user);
        }
        return page;
    }

    @Test
    public void aFurtherPageOfTheOnlineListShowsBelowTheFirst() throws Exception {
        // Only the app host is started; the adapter is fed directly, so the server object is not
        // kept.
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter is built on a bare FragmentActivity and placed in a list from
        // ApprenticeActivityTest's fixedSizeList helper.
        InviteToTalkAdapter adapter = new InviteToTalkAdapter(host, null);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, listeners(1, 10));
        waitFor("the first page", () -> AppHost.viewShowing(list, "听众1"));

        // refresh(false, ...) is the further-page call under test. After the swipe, user 20, the
        // last of that page, must be showing, which checks that its rows are reachable after the
        // first ten.
        adapter.refresh(false, listeners(11, 20));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "听众20"));
    }

    /** The list of the page at this position of the invite dialog. */
    private static RecyclerView list(InviteToTalkDialog dialog, int position) {
        // Takes the page fragment at that position from the pager's FragmentPagerAdapter, polls
        // until that fragment has a view, and returns its recycler_view.
        ViewPager pages = dialog.getView().findViewById(R.id.vp);
        androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(position);
        return waitFor("page " + position, () -> page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view));
    }

    /** The row at this position of the list, made and bound as the list would. */
    private static View row(RecyclerView list, int position) {
        // The holder is made and bound straight from the adapter, outside the list's layout, so
        // rows out of sight can be read and tapped through the listeners set while binding.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        // Unlike the voice presenter test, this signOut does not clear the preferences.
        AppHost.leaveRoomAndSignOut();
    }
}
