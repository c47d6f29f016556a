/*
 * Robolectric tests that drive the live room's user card popup against a stub API server: a viewer
 * reports the anchor's room, the anchor's own card hides report and menu, an anchor mutes and
 * kicks viewers from their chat lines, and a viewer addresses a seated woman with @. Each test
 * starts the server with AppHost.start, signs up the app's user and enters a room through the
 * RoomController singleton. Other users are Peer objects that call the API directly. Results are
 * awaited with waitFor because the main looper is paused. The helpers goLive, viewer, say, card
 * and showing build each flow, and the @After method leaves the room and signs out.
 */
package com.pelvonor.chat.modules.chatroom.module;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.common.log.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

/**
 * In PAUSED looper mode, work posted to the main looper runs only when the looper is idled, so
 * each outcome below is polled with waitFor rather than read right after a tap.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoPopwindowTest {

    @Test
    public void aViewerReportsTheRoomFromTheAnchorsCard() throws Exception {
        ApiServer server = AppHost.start();
        // openRoom returns the id of a room hosted by another account; the nickname given here is
        // the text the card is later expected to show.
        int roomId = Fixtures.openRoom(server, "13914600001", "主播举报", "live");
        MainActivity main = AppHost.signUp(server, "13914600002");
        // A viewer enters through startVoiceRoom with the room id as a string, even though the
        // room was opened as "live".
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        // The anchor's avatar at the top of the room opens their card.
        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageView_header));
        // The card is taken from the latest popup right after the tap, so the tap must have shown
        // the popup by the time it returns.
        PopupWindow card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = card.getContentView();
        // The popup may appear before its data arrives, so the test waits until the nickname
        // matches the one the room was opened with.
        waitFor("the anchor's card", () -> "主播举报".equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        tap(content.findViewById(R.id.btn_report));

        // Reporting the room's anchor reports the room.
        ReportActivity report = next(room, ReportActivity.class);
        // Reporting from the anchor's card in their room is typed "room", and to_uid carries the
        // room id rather than a user id.
        assertEquals("room", report.getIntent().getStringExtra("type"));
        assertEquals(String.valueOf(roomId), report.getIntent().getStringExtra("to_uid"));
        // The reasons list becomes visible only once it has loaded, and the text and screenshot
        // below are filled in after that.
        waitFor("the reasons", () -> report.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
        ((EditText) report.findViewById(R.id.et_others)).setText("直播内容低俗");
        // A real 12×12 PNG is written to the cache directory so that the picked file URI points to
        // an image that exists.
        File shot = new File(report.getCacheDir(), "room_report.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A GridView creates its child views only during layout, so frame runs before the first
        // cell is clicked.
        frame(report);
        ((GridView) report.findViewById(R.id.gridView_report_photo)).getChildAt(0).performClick();
        // getNextStartedActivity returns null until the photo cell has started the picker, and it
        // consumes that intent.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(report).getNextStartedActivity());
        // The result is delivered against the picker's own intent, as if the picker had returned
        // the screenshot's file URI.
        Shadows.shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // Submit is polled for being enabled, which is the sign that the screenshot has been taken
        // in.
        waitFor("the screenshot added", () -> report.findViewById(R.id.tv_submit).isEnabled());
        click(report, R.id.tv_submit);
        // The report screen finishing, followed by the success toast, is the sign that the server
        // accepted the report.
        waitFor("the report sent", report::isFinishing);
        assertEquals(report.getString(R.string.succeed), AppHost.lastToast());
    }

    @Test
    public void theAnchorsOwnCardOffersNoReport() throws Exception {
        ApiServer server = AppHost.start();
        BaseRoomActivity room = goLive(server, "13914600003");

        tap(room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.imageView_header));
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The name must be non-empty: otherwise the wait below could match the card's blank text
        // before its data has loaded.
        String name = PreferenceManager.getInstance().getUserNickName();
        assertFalse(name.isEmpty());
        waitFor("the own card", () -> name.equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        // INVISIBLE rather than GONE: on the anchor's own card the report button and the menu
        // still take up their space in the layout.
        assertEquals(View.INVISIBLE, content.findViewById(R.id.btn_report).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.iv_popmenu).getVisibility());
    }

    @Test
    public void anAnchorMutesOneViewerAndKicksAnother() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        BaseRoomActivity room = goLive(server, "13914600004");
        // The anchor's user id is also their room's id, so it is passed wherever the viewers, the
        // topic and the API calls need a room.
        int me = PreferenceManager.getInstance().getUserId();
        // The room's topic must be subscribed before the peers speak, or the app would not receive
        // their lines.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(me));
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);
        Peer muted = viewer(server, me, "13914600005", 1, "听众甲");
        Peer kicked = viewer(server, me, "13914600006", 1, "听众乙");
        // The muted viewer speaks first so the anchor has a line of theirs to tap.
        say(muted, me, "大家好");

        // The anchor taps a viewer's line; the card's 更多设置 mutes them, and then offers to lift it.
        tap(card(liveRoom, "大家好", "听众甲").findViewById(R.id.iv_popmenu));
        tap(dialogItem(room.getString(R.string.mute)));
        waitFor("the room told", () -> showing(liveRoom, "听众甲被禁言"));
        // Once muted, the viewer's next send is refused, and the refusal's err_msg is checked.
        assertEquals("你已被禁言", say(muted, me, "还在吗").getString("err_msg"));
        // showing matches only views that are on screen, so the message list is swiped before the
        // same line is looked up again.
        AppHost.swipeToEnd(liveRoom.findViewById(R.id.messageListView), -1);
        tap(card(liveRoom, "大家好", "听众甲").findViewById(R.id.iv_popmenu));
        // The item is only looked up, not tapped: being offered the unmute item is the check. The
        // dialog is then dismissed so the kick flow's latest-dialog lookups find only new dialogs.
        dialogItem("取消禁言");
        ShadowDialog.getLatestDialog().dismiss();

        // Kicked, the other viewer is out of the room and kept out for a while.
        AppHost.swipeToEnd(liveRoom.findViewById(R.id.messageListView), 1);
        // The second viewer speaks after the swipe so that their line is where the anchor can tap
        // it.
        say(kicked, me, "晚上好");
        tap(card(liveRoom, "晚上好", "听众乙").findViewById(R.id.iv_popmenu));
        tap(dialogItem(room.getString(R.string.kick_out)));
        // This waits for the confirmation that has a yes button and taps that button, which
        // waitFor returns as the lambda's result.
        tap(waitFor("the question", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.yes) != null ? d.findViewById(R.id.yes) : null;
        }));
        waitFor("the room told", () -> showing(liveRoom, "听众乙被踢出房间5分钟"));
        // Fixtures.viewers reads the server's audience list for the room, so the kicked uid must
        // be gone from it.
        assertFalse(Fixtures.viewers(server, me).contains(kicked.uid));
        // A new room/in call from the kicked viewer is refused, and its message names the
        // five-minute ban.
        assertEquals("你已被踢出房间，5分钟内无法进入", kicked.call("room/in", "id=" + me).getString("err_msg"));
    }

    @Test
    public void aViewerAtsAWomanSittingInTheSameRoom() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914600007", "主播七号", "live");
        // Gender 2 marks the woman, and her uid is what the audience scan below compares against.
        int her = viewer(server, roomId, "13914600008", 2, "女听众").uid;
        MainActivity main = AppHost.signUp(server, "13914600009");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        // Her face in the room's audience opens her card, whose @ opens the input addressed to her.
        RecyclerView audience = room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.listView_audience);
        // Only the audience's attached children are scanned. getChildAdapterPosition can be
        // negative for a view that is not bound to a position, so such views are skipped before
        // the adapter's list is indexed.
        tap(waitFor("her in the audience", () -> {
            for (int i = 0; i < audience.getChildCount(); i++) {
                int at = audience.getChildAdapterPosition(audience.getChildAt(i));
                if (at >= 0 && ((AudienceAdapter) audience.getAdapter()).getList().get(at).getId() == her) return audience.getChildAt(i);
            }
            return null;
        }));
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("her card", () -> "女听众".equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        tap(content.findViewById(R.id.btn_at));
        // The input dialog is found as the latest showing dialog that contains the message field.
        Dialog input = waitFor("the input", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.editTextMessage) != null ? d : null;
        });
        // The @ button fills the input with "@", her nickname and a trailing space.
        assertEquals("@女听众 ", ((EditText) input.findViewById(R.id.editTextMessage)).getText().toString());
    }

    /** The signed-in user with this phone goes live from their own room's start page. */
    private static BaseRoomActivity goLive(ApiServer server, String phone) {
        MainActivity main = AppHost.signUp(server, phone);
        Fixtures.avatar(server, phone);
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the own room entered", () -> RoomController.getInstance().isRoomInSuc()
                && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        waitFor("live", () -> Fixtures.isOpen(server, me));
        return room;
    }

    /** Another user, on their own phone, in the room. */
    private static Peer viewer(ApiServer server, int roomId, String phone, int gender, String nickname) throws Exception {
        // Each Peer signs up as its own account with the given gender and nickname, and then
        // enters the room.
        Peer viewer = Peer.signUp(server, phone, gender, nickname);
        viewer.enterRoom(roomId);
        return viewer;
    }

    /** The viewer says something in the room, as their app's input does; returns the answer. */
    private static JSONObject say(Peer viewer, int roomId, String text) throws Exception {
        // Uri.encode percent-encodes the text, so Chinese characters and reserved characters
        // survive in the query-style form body.
        return viewer.call("room/send", "id=" + roomId + "&content=" + Uri.encode(text));
    }

    /** The card of the sender of the room's line with this text, as a tap on the line opens it. */
    private static View card(View room, String line, String sender) {
        // showing returns the matching text view, which waitFor passes on to tap.
        tap(waitFor("the line " + line, () -> showing(room, line)));
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The latest popup can still carry a previous card's data, so the test waits until its
        // nickname is this sender's.
        waitFor("the card of " + sender, () -> sender.equals(((TextView) content.findViewById(R.id.tv_nickname)).getText().toString()));
        return content;
    }

    /** The text shown under view that holds this text, or null. */
    private static View showing(View view, String text) {
        // The search is depth-first in child order and matches the first shown TextView whose text
        // contains the given text as a substring; hidden views never match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The loop condition tests instanceof first, so a view that is not a group skips the loop
        // and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        // Running after every test, pass or fail, keeps the room and user state held by the
        // singletons out of the next test.
        AppHost.leaveRoomAndSignOut();
    }
}
