/*
 * Drives the room screens end to end under Robolectric against a stub API server. Each test opens
 * rooms through Fixtures, signs a fresh user up through the real login screens with signUp, and
 * enters a room through RoomController as the app's lists and buttons do. Other users are Peers on
 * the same server, whose enterRoom, call and heard let a test write into a room or hear what the
 * app sends. Checks read both the screen, through shows and the latest ShadowDialog, and the
 * server's viewers and coin balances. signOut runs before every sign-up and after every test.
 */
package com.pelvonor.chat.modules.room.activities;

import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndLiveEntity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.common.log.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseRoomActivityTest {

    @Test
    public void aViewerEntersARoomSendsAMessageAndAGiftAndLeaves() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        // Opens a live room for a new anchor and returns its id, which the viewer later enters by.
        int roomId = Fixtures.openRoom(server, "13914000001", "主播一号", "live");
        Peer early = Peer.signUp(server, "13914000029", 2, "早到的听众");
        // A Peer writes a line before the app's user arrives, so the test can show that the room's
        // history is drawn on entry.
        early.enterRoom(roomId);
        early.call("room/send", "id=" + roomId + "&content=" + java.net.URLEncoder.encode("来早了", "UTF-8"));
        MainActivity main = signUp(server, "13914000002");
        // The 100 coins are spent in two steps below: the fly-screen bullet takes 10, leaving 90,
        // and the 玫瑰 gift then takes 1, leaving 89.
        Fixtures.paidRecharge(server, "13914000002", 100);
        int me = PreferenceManager.getInstance().getUserId();

        // Enters the room as the room lists do, and next waits for the BaseRoomActivity this
        // starts.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // This user's id appearing in the server's viewer list shows the enter request went
        // through.
        waitFor("the viewer in the room", () -> Fixtures.viewers(server, roomId).contains(me));
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);
        waitFor("the anchor's name", () -> shows(liveRoom, "主播一号"));
        // A count of 2 matches the early Peer plus this viewer.
        waitFor("the audience count", () -> "2".equals(((TextView) liveRoom.findViewById(R.id.tv_online_count)).getText().toString()));
        // Runs a second of delayed work before checking that the loading cover has gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor("the anchor's picture without the loading cover", () -> !liveRoom.findViewById(R.id.loading_layout).isShown());
        // The room's messages come over the chat connection, which the app opens on entering the room.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));
        // A line written before the viewer came in is shown from the room's history.
        waitFor("the earlier line in the room's list", () -> shows(liveRoom.findViewById(R.id.messageListView), "早到的听众: 来早了"));

        tap(liveRoom.findViewById(R.id.tv_room_input));
        // The input opens as a dialog. The test keeps this dialog object and goes on using it
        // after the input is opened again below.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("大家好");
        tap(input.findViewById(R.id.buttonSendMessage));
        waitFor("the message in the room's list", () -> shows(liveRoom, "大家好"));
        tap(liveRoom.findViewById(R.id.tv_room_input));
        // The send put the keyboard away; the input opened again brings it up again.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(room.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        ((CheckBox) input.findViewById(R.id.checkbox_fly_screen)).setChecked(true);
        ((RadioButton) input.findViewById(R.id.rb_room_fly)).setChecked(true);
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("主播好美");
        // With fly-screen ticked and rb_room_fly picked, the send goes out as a paid bullet, and
        // the balance becomes 100 − 10 = 90.
        tap(input.findViewById(R.id.buttonSendMessage));
        waitFor("the bullet in the room's list", () -> shows(liveRoom, "主播好美"));
        assertEquals(90, Fixtures.coins(server, "13914000002"));

        GiftFragment gifts = openGifts(room, liveRoom);
        // 玫瑰 is the gift selected by default; the balance check below shows it costs 1 coin.
        assertEquals("玫瑰", gifts.getSelectedGift().getName());
        TextView levelPercent = gifts.getView().getRootView().findViewById(R.id.gift_layout_level_percent);
        // Waits until the wealth level's percent has filled in as digits followed by %.
        waitFor("the wealth level's percent", () -> levelPercent.getText().toString().matches("\\d+%"));
        tap(gifts.getView().findViewById(R.id.button_send_gift));
        // The balance reaches 90 − 1 = 89 once the gift request is done.
        waitFor("the coins taken", () -> Fixtures.coins(server, "13914000002") == 89);

        // Back leaves the room's screen for the floating window and keeps the viewer in the room.
        while (!room.isFinishing()) {
            // Presses back until the activity finishes, idling the looper after each press so
            // posted work runs before isFinishing is checked again.
            room.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // isNeedFloat shows the room moved to the floating window instead of being left.
        assertTrue(RoomController.getInstance().isNeedFloat());
        assertTrue(Fixtures.viewers(server, roomId).contains(me));
        // The floating window's tap brings the room back; its close button leaves the room.
        RoomController.getInstance().startActivityFromFloat(main);
        BaseRoomActivity back = next(main, BaseRoomActivity.class);
        tap(back.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageButton_close));
        // The close button sends the leave request, and the id dropping out of the server's viewer
        // list confirms it.
        waitFor("the viewer out of the room", () -> !Fixtures.viewers(server, roomId).contains(me));
        assertTrue(back.isFinishing());
    }

    @Test
    public void aGiftBeyondTheCoinsHeldOffersARechargeAndTakesNothing() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000003", "主播二号", "live");
        MainActivity main = signUp(server, "13914000004");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // The balance here is zero, because no recharge was made.
        waitFor("the viewer in the room", () -> Fixtures.viewers(server, roomId).contains(PreferenceManager.getInstance().getUserId()));
        // The server counts the viewer before its answer reaches the app: the gift button does nothing until the app has the room.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        GiftFragment gifts = openGifts(room, room.findViewById(R.id.live_room_fragment_container));
        tap(gifts.getView().findViewById(R.id.button_send_gift));

        Dialog recharge = waitFor("the recharge offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_no_money) != null ? d : null;
        });
        // With 0 coins held against the 1-coin default gift, the offer names a shortfall of 1, and
        // the balance stays 0.
        assertEquals("金币不足，还差1金币", ((TextView) recharge.findViewById(R.id.tv_no_money)).getText().toString());
        assertEquals(0, Fixtures.coins(server, "13914000004"));
        // Offering a recharge leaves the viewer in the room.
        assertFalse(room.isFinishing());
    }

    @Test
    public void aLockedRoomLetsInOnlyWithItsPassword() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000005", "主播三号", "voice");
        Fixtures.lockRoom(server, roomId, "2468");
        MainActivity main = signUp(server, "13914000006");
        int me = PreferenceManager.getInstance().getUserId();

        // As the voice room list does for a room shown locked.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId), true);
        // With a wrong password, the dialog comes back titled 密码错误 and the server never counts the
        // viewer.
        enterPassword("1357");
        Dialog again = waitFor("the password asked again", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.editText_content) != null ? d : null;
        });
        assertEquals("密码错误", ((TextView) again.findViewById(R.id.textView_title)).getText().toString());
        assertFalse(Fixtures.viewers(server, roomId).contains(me));

        // The password set by lockRoom opens the room, and next waits for the room screen.
        enterPassword("2468");
        next(main, BaseRoomActivity.class);
        waitFor("the viewer in the room", () -> Fixtures.viewers(server, roomId).contains(me));
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
    }

    @Test
    public void anAnchorAgreesToTheAnchorAgreementGoesLiveAndEndsTheLive() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUp(server, "13914000007");
        Fixtures.avatar(server, "13914000007");
        int me = PreferenceManager.getInstance().getUserId();
        // startLiveRoom opens this user's own room as its anchor, with the start page and
        // button_start showing.
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View start = room.findViewById(R.id.button_start);
        assertTrue(start.isShown());

        // With the agreement unticked, start only shows the start_live_agreement_toast toast, and
        // the room stays closed on the server.
        tap(start);
        assertEquals(room.getString(R.string.start_live_agreement_toast), AppHost.lastToast());
        assertFalse(Fixtures.isOpen(server, me));

        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(start);
        // With the box ticked, the room goes live on the server and the start page hides.
        waitFor("the room live", () -> Fixtures.isOpen(server, me));
        waitFor("the start page gone", () -> !start.isShown());

        // Closing asks first; the end of the live leaves the room on as the anchor's voice room.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageButton_close));
        Dialog confirm = waitFor("the end-of-live question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null ? d : null;
        });
        // Yes ends the live. The room type turns to voice, while the room stays open on the server
        // and the activity stays up.
        tap(confirm.findViewById(R.id.yes));
        View voice = room.findViewById(R.id.voice_room_fragment_container);
        waitFor("the voice room", () -> voice.isShown() && "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        assertTrue(Fixtures.isOpen(server, me));
        assertFalse(room.isFinishing());
        // The room's end-of-live line (room_end_live, as the message list draws it) names her.
        String name = UserHelper.getInstance().getUser().getNickname();
        // Builds a room_end_live payload by hand for the anchor. The entity's spannable text is
        // what the message list would draw for it.
        String ended = "{\"user\":{\"id\":\"" + me + "\",\"nickname\":\"" + name + "\",\"room_type\":\"voice\"}}";
        RoomEndLiveEntity line = new RoomEndLiveEntity(CommonChatEntity.UIType.AUDIO, String.valueOf(me), ended);
        // The expected text is the system_messages string, a colon, the nickname and then 的直播已结束.
        assertEquals(room.getString(R.string.system_messages) + ": " + name + "的直播已结束", line.getSpannableString(room).toString());
    }

    @Test
    public void anAnchorBackInTheirOpenRoomSeesTheOneLineWrittenMeanwhile() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUp(server, "13914000030");
        int me = PreferenceManager.getInstance().getUserId();
        // The anchor's room id is her user id: the Peer enters and writes to id=me.
        Fixtures.openRoom(server, "13914000030", "主播七号", "voice");
        Peer early = Peer.signUp(server, "13914000031", 2, "留言的听众");
        early.enterRoom(me);
        early.call("room/send", "id=" + me + "&content=" + java.net.URLEncoder.encode("主播在吗", "UTF-8"));

        // Called here without a room id, with the anchor entering her own room.
        RoomController.getInstance().startVoiceRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View voiceRoom = room.findViewById(R.id.voice_room_fragment_container);
        // The line written while she was away has to come from the room's history.
        waitFor("the line in the room's list", () -> shows(voiceRoom.findViewById(R.id.messageListView), "留言的听众: 主播在吗"));
    }

    @Test
    public void aFollowerJoinsTheAnchorsFansGroup() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000008", "主播四号", "live");
        MainActivity main = signUp(server, "13914000009");
        // Joining the fans group takes 100 of these 150 coins, leaving 50.
        Fixtures.paidRecharge(server, "13914000009", 150);
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // The fans group button comes with following the anchor.
        View fans = liveRoom.findViewById(R.id.btn_room_fans);
        // The button is hidden before the follow, and following the anchor through iv_fav brings
        // it up.
        assertFalse(fans.isShown());
        tap(liveRoom.findViewById(R.id.iv_fav));
        waitFor("the fans group button", fans::isShown);
        tap(fans);
        Dialog group = waitFor("the fans group", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.joinButton) != null
                    && "主播四号".equals(((TextView) d.findViewById(R.id.nickname)).getText().toString()) ? d : null;
        });
        // The expected group name is the first three characters of the anchor's nickname (主播四 from
        // 主播四号), and the group starts with no members.
        assertEquals("主播四", ((TextView) group.findViewById(R.id.groupName)).getText().toString());
        assertEquals("0", ((TextView) group.findViewById(R.id.groupMemberCount)).getText().toString());

        tap(group.findViewById(R.id.joinButton));
        Dialog confirm = waitFor("the join question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
        });
        tap(confirm.findViewById(R.id.positiveButton));
        // The count turning to 1 shows the join went through, and endAt, the membership's end,
        // then shows.
        waitFor("a member", () -> "1".equals(((TextView) group.findViewById(R.id.groupMemberCount)).getText().toString()));
        assertEquals(room.getString(R.string.join_fans_group_success), AppHost.lastToast());
        assertEquals(50, Fixtures.coins(server, "13914000009"));
        assertTrue(group.findViewById(R.id.endAt).isShown());

        // The member list has them.
        tap(group.findViewById(R.id.groupMemberCount));
        Dialog members = waitFor("the member list", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The member list counts as shown once its adapter holds exactly the one new member.
            return d != null && d.isShowing() && d.findViewById(R.id.memberList) != null
                    && ((androidx.recyclerview.widget.RecyclerView) d.findViewById(R.id.memberList)).getAdapter().getItemCount() == 1 ? d : null;
        });
        // A user who is already a member sees no join button in the list.
        assertFalse(members.findViewById(R.id.memberListJoinButton).isShown());
        assertTrue(me > 0);
    }

    @Test
    public void aViewerSendsTheSiteWideHornThatAnotherOpenRoomHears() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true);
        int roomId = Fixtures.openRoom(server, "13914000025", "主播五号", "live");
        int otherRoom = Fixtures.openRoom(server, "13914000026", "主播六号", "voice");
        Peer neighbour = Peer.signUp(server, "13914000027", 2, "隔壁听众");
        // The neighbour sits in a different open room so that it can hear the site-wide horn.
        neighbour.enterRoom(otherRoom);
        MainActivity main = signUp(server, "13914000028");
        Fixtures.paidRecharge(server, "13914000028", 150);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // The input asks the bag for the horn's price as it opens; 飞屏 picks 全站喇叭 and shows it.
        AtomicBoolean priced = new AtomicBoolean();
        // Notes when a bag_item_list request finishes. compareAndSet(false, …) only ever moves
        // false to true, so once set, later requests for other URLs cannot clear it.
        RequestQueue.RequestFinishedListener<Object> bag = request -> priced.compareAndSet(false, request.getUrl().contains("bag_item_list"));
        MySingleton.getInstance().getRequestQueue().addRequestFinishedListener(bag);
        tap(liveRoom.findViewById(R.id.tv_room_input));
        waitFor("the prices of the bag", priced::get);
        // Removed right away, because the queue is shared and the listener would otherwise outlive
        // the test.
        MySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(bag);
        Dialog input = ShadowDialog.getLatestDialog();
        // Ticking fly-screen picks rb_global_horn, and its hint starts with the horn's price, 100.
        tap(input.findViewById(R.id.checkbox_fly_screen));
        assertTrue(((RadioButton) input.findViewById(R.id.rb_global_horn)).isChecked());
        EditText text = input.findViewById(R.id.editTextMessage);
        assertTrue(text.getHint().toString(), text.getHint().toString().startsWith("100 "));
        // The site-wide fly-screen's hint gives the price room/send-bullet takes for it.
        ((RadioButton) input.findViewById(R.id.rb_global_fly)).setChecked(true);
        assertEquals("全站飞屏 50钻石/条", text.getHint().toString());
        ((RadioButton) input.findViewById(R.id.rb_global_horn)).setChecked(true);
        text.setText("今晚八点不见不散");
        tap(input.findViewById(R.id.buttonSendMessage));

        waitFor("the horn in the room", () -> shows(liveRoom.findViewById(R.id.ll_room_horn), "今晚八点不见不散"));
        // The horn takes 100 of the 150 coins, leaving 50.
        assertEquals(50, Fixtures.coins(server, "13914000028"));
        // The neighbour heard a room_speaker message that carries the text and names the sender's
        // room in in_room.
        JSONObject horn = neighbour.heard("room_speaker").getJSONObject("data");
        assertEquals("今晚八点不见不散", horn.getJSONObject("msg").getString("content"));
        assertEquals(String.valueOf(roomId), horn.getJSONObject("user").getString("in_room"));
    }

    @Test
    public void aMemberOfTwoFansGroupsWearsOneBadgeBesideTheInput() throws Exception {
        ApiServer server = AppHost.start();
        int first = Fixtures.openRoom(server, "13914000010", "甜心宝贝", "live");
        int second = Fixtures.openRoom(server, "13914000011", "小鹿酱酱", "live");
        MainActivity main = signUp(server, "13914000012");
        // The 200 coins pay for two 100-coin clubs: 100 are left after the first join and 0 after
        // the second.
        Fixtures.paidRecharge(server, "13914000012", 200);

        // In the first room the input's 粉丝团 panel, with no club yet, joins the room's.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(first));
        View liveRoom = enter(main);
        Dialog input = openFansPanel(liveRoom);
        View join = input.findViewById(R.id.joinButton);
        // With no club yet, the panel offers to join, and the label carries the 100-coin price.
        waitFor("the join button", () -> join.isShown() && "加入粉丝团(100金币)".equals(((TextView) join).getText().toString()));
        tap(join);
        // Confirms through the question dialog's yes button, and the balance becomes 200 − 100 =
        // 100.
        tap(waitFor("the join question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.yes)));
        waitFor("the first club joined", () -> Fixtures.coins(server, "13914000012") == 100);
        // Closes the input dialog and leaves the first room before the second one is entered.
        input.onBackPressed();
        tap(liveRoom.findViewById(R.id.imageButton_close));

        // In the second room through its fans group, which following the anchor brings.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(second));
        liveRoom = enter(main);
        tap(liveRoom.findViewById(R.id.iv_fav));
        View fans = liveRoom.findViewById(R.id.btn_room_fans);
        waitFor("the fans group button", fans::isShown);
        tap(fans);
        Dialog group = waitFor("the fans group", () -> ShadowDialog.getLatestDialog().findViewById(R.id.joinButton) != null ? ShadowDialog.getLatestDialog() : null);
        tap(group.findViewById(R.id.joinButton));
        tap(waitFor("the join question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)));
        // The second club takes the remaining 100, leaving 0.
        waitFor("the second club joined", () -> Fixtures.coins(server, "13914000012") == 0);
        group.onBackPressed();

        // The panel lists both clubs; wearing one badge shows it beside the input.
        input = openFansPanel(liveRoom);
        View list = input.findViewById(R.id.fansListView);
        // The club names are shortened forms of the anchors' nicknames: 甜心宝 for 甜心宝贝 and 小鹿酱 for
        // 小鹿酱酱.
        waitFor("both clubs", () -> list.isShown() && AppHost.viewShowing(list, "甜心宝") != null && AppHost.viewShowing(list, "小鹿酱") != null);
        // The wear button sits in the same row as the club's name and is found through the name
        // view's parent.
        View wear = ((ViewGroup) AppHost.viewShowing(list, "小鹿酱").getParent()).findViewById(R.id.btnFansClubPick);
        // The button has to sit wholly inside the window for a finger to reach it.
        assertTrue(AppHost.wholeInWindow(wear));
        tap(wear);
        TextView badge = input.findViewById(R.id.fansGroupName);
        // Wearing 小鹿酱's badge shows it beside the input and hides the placeholder shown when no
        // badge is worn.
        waitFor("the badge beside the input", () -> badge.isShown() && "小鹿酱".equals(badge.getText().toString()));
        assertFalse(input.findViewById(R.id.fansGroupEmpty).isShown());
    }

    /** The room's input, with its 粉丝团 panel opened. */
    private static Dialog openFansPanel(View liveRoom) {
        tap(liveRoom.findViewById(R.id.tv_room_input));
        Dialog input = ShadowDialog.getLatestDialog();
        // The panel opens inside the input dialog, so that dialog is what the caller gets back.
        tap(input.findViewById(R.id.fansGroupBtn));
        return input;
    }

    /** The live room the app opens next, once entered. */
    private static View enter(MainActivity main) {
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // Returns the live room's container only after RoomController reports the room entered, so
        // the caller's taps act on a joined room.
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        return room.findViewById(R.id.live_room_fragment_container);
    }

    private static void enterPassword(String digits) {
        // Waits for a showing dialog that holds editText_content, the password field. Any earlier
        // dialog without that field is ignored.
        Dialog dialog = waitFor("the password dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.editText_content) != null ? d : null;
        });
        ((EditText) dialog.findViewById(R.id.editText_content)).setText(digits);
        // button_ok submits the digits, and the caller checks what follows.
        tap(dialog.findViewById(R.id.button_ok));
    }

    @Test
    public void aViewerReachesTheLiveRoomsControlsWithinTheWindow() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000021", "主播在窗内", "live");
        MainActivity main = signUp(server, "13914000022");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // Each of the live room's main controls has to show whole within the window.
        assertWithinWindow(room.findViewById(R.id.live_room_fragment_container),
                R.id.imageButton_close, R.id.tv_room_input, R.id.btn_room_message, R.id.btn_room_gift, R.id.moreButton);
    }

    @Test
    public void aListenerReachesTheVoiceRoomsSeatsAndControlsWithinTheWindow() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914000023", "语音在窗内", "voice");
        MainActivity main = signUp(server, "13914000024");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        // Checks the first and last seats along with the mic button and the bottom bar.
        assertWithinWindow(room.findViewById(R.id.voice_room_fragment_container), R.id.close, R.id.seat_01, R.id.seat_10,
                R.id.up_mic, R.id.tv_room_input, R.id.btn_room_message, R.id.btn_room_gift, R.id.voiceMoreButton);
    }

    /** Each view shows whole inside the window, where a finger can reach it. */
    private static void assertWithinWindow(View room, int... ids) {
        for (int id : ids) {
            View view = room.findViewById(id);
            String name = view.getResources().getResourceEntryName(id);
            // Waits until the view shows with a non-zero size, so wholeInWindow judges a laid-out
            // view. The resource entry name labels any failure.
            waitFor(name + " laid out", () -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name + " whole within the window", AppHost.wholeInWindow(view));
        }
    }

    /**
     * App singletons outlive a test: the screens left open close, and a user left signed in signs
     * out as SettingActivity's logout does, leaving any room.
     */
    @After
    public void signOut() {
        // Leaves any room and signs out through AppHost, then resets the stored TLS sign.
        AppHost.leaveRoomAndSignOut();
        PreferenceManager.getInstance().setUserTlsSign("");
    }

    /** A new user signs up by phone from the start, as StartTest does, and lands on MainActivity. */
    private MainActivity signUp(ApiServer server, String phone) {
        // Clears any user left by an earlier sign-up, so the splash screen leads to the login
        // screen that next waits for.
        signOut();
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.tv_phone);
        PhoneLoginActivity phoneLogin = next(login, PhoneLoginActivity.class);
        ((EditText) phoneLogin.findViewById(R.id.et_phone)).setText(phone);
        // Requests a code, which the stub server records; sentCode yields it once it has been sent
        // for this phone.
        click(phoneLogin, R.id.tv_get_validate_code);
        String code = waitFor("the sms code", () -> server.sentCode(phone));
        ((EditText) phoneLogin.findViewById(R.id.et_validate_code)).setText(code);
        click(phoneLogin, R.id.tv_phoneLogin_sure);
        GenderSelectActivity gender = next(phoneLogin, GenderSelectActivity.class);
        // Picks male and continues, after which the new user lands on MainActivity.
        click(gender, R.id.iv_male);
        click(gender, R.id.tv_next);
        return next(gender, MainActivity.class);
    }

    /** The room's gift button; returns the picker's gift page once the gifts have come. */
    private static GiftFragment openGifts(BaseRoomActivity room, View liveRoom) {
        tap(liveRoom.findViewById(R.id.btn_room_gift));
        // The picker is the first GiftPickerDialogFragment that has been added to the room's
        // fragment manager.
        GiftPickerDialogFragment picker = waitFor("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        // Returns the gift page only once it has a selected gift.
        return waitFor("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null
                ? picker.getGiftPickerView().getGiftFragment() : null);
    }

    /**
     * Unlike the shows in RankTest, this one needs the TextView to be shown and matches a
     * contained substring, so 早到的听众: 来早了 is found inside a longer line.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
