package com.pelvonor.chat.modules.chatroom.helper;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView2;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.common.log.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

/** The gifts sent in a live room, as its continue-gift slots, its luxury view and its message list show them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomGiftsManagerTest {

    @Test
    public void anotherViewersGiftShowsInTheRoomAndTheirComboCountsUp() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000001", "主播甲", "live");
        View liveRoom = enter(server, roomId, "13917000002");
        Fixtures.enterRoom(server, roomId, "13917000003", "送礼人甲");
        Fixtures.paidRecharge(server, "13917000003", 100);

        Fixtures.sendGift(server, roomId, "13917000003", "2", 1);
        RoomContinueGiftView slot = step("the gift in a continue-gift slot", () -> slotOf(liveRoom, "送礼人甲"));
        assertEquals("×1 ", times(slot));
        step("the gift in the message list", () -> shows(liveRoom, "送礼人甲 送给 主播甲 棒棒糖x1"));

        // The same gift again at once carries the combo on: the slot and the list's line count up.
        Fixtures.sendGift(server, roomId, "13917000003", "2", 1);
        step("the combo counted up", () -> "×2 ".equals(times(slot)));
        step("the list's line counted up", () -> shows(liveRoom, "送礼人甲 送给 主播甲 棒棒糖x2"));
        assertFalse(shows(liveRoom, "棒棒糖x1"));
        assertEquals(80, Fixtures.coins(server, "13917000003"));
    }

    @Test
    public void aSendersNextGiftToAnotherViewerNamesItsRecipientInTheirSlot() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000009", "主播丁", "live");
        View liveRoom = enter(server, roomId, "13917000010");
        Peer sender = Peer.signUp(server, "13917000011", 1, "送礼人丁");
        sender.enterRoom(roomId);
        int other = Fixtures.enterRoom(server, roomId, "13917000012", "听众丁");
        Fixtures.paidRecharge(server, "13917000011", 100);

        Fixtures.sendGift(server, roomId, "13917000011", "2", 1);
        RoomContinueGiftView slot = step("the gift in a continue-gift slot", () -> slotOf(liveRoom, "送礼人丁"));
        assertEquals("送出 主播丁", toNickname(slot));
        // Another gift, to another viewer, while the slot still shows: the slot takes it and names its recipient.
        sender.call("gift-log/create", "gift_id=1&number=1&to_uid=" + other + "&roomid=" + roomId);
        step("the other gift in the slot", () -> slot.getGiftModel().getGift_id() == 1);
        assertEquals("送出 听众丁", toNickname(slot));
    }

    @Test
    public void aViewersComboFromThePickersComboButtonCountsUpInTheirSlot() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000004", "主播乙", "live");
        View liveRoom = enter(server, roomId, "13917000005");
        Fixtures.paidRecharge(server, "13917000005", 100);
        long me = PreferenceManager.getInstance().getUserId();

        BaseRoomActivity room = (BaseRoomActivity) liveRoom.getContext();
        tap(liveRoom.findViewById(R.id.btn_room_gift));
        GiftPickerDialogFragment picker = step("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        GiftFragment gifts = step("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null
                ? picker.getGiftPickerView().getGiftFragment() : null);
        assertTrue(gifts.getSelectedGift().isCombo());
        GiftEffectButton combo = picker.getGiftEffectButton();
        View send = gifts.getView().findViewById(R.id.button_send_gift);
        assertFalse(combo.isShown());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // the app ignores taps closer than a second
        send.performClick();
        // The combo button takes the send button's place while its ring runs; a tap on it sends the gift again.
        assertTrue(combo.isShown());
        assertFalse(send.isShown());
        View button = combo.findViewById(R.id.btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("both on the server", () -> Fixtures.coins(server, "13917000005") == 98);
        RoomContinueGiftView slot = step("the gift in the sender's slot", () -> slotOf(liveRoom, me));
        step("the combo counted up", () -> "×2 ".equals(times(slot)));
        step("the list's line counted up", () -> shows(liveRoom, "送给 主播乙 玫瑰x2"));
        assertFalse(shows(liveRoom, "玫瑰x1"));
        // Once its ring has run out, the send button is back.
        frames(4100);
        step("the send button back", () -> send.isShown() && !combo.isShown());
    }

    @Test
    public void aPressOnTheComboButtonThatTheScreenTakesBackSendsNoGift() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000013", "主播戊", "live");
        View liveRoom = enter(server, roomId, "13917000014");
        Fixtures.paidRecharge(server, "13917000014", 100);

        BaseRoomActivity room = (BaseRoomActivity) liveRoom.getContext();
        tap(liveRoom.findViewById(R.id.btn_room_gift));
        GiftPickerDialogFragment picker = step("the gift picker", () -> (GiftPickerDialogFragment) room.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof GiftPickerDialogFragment && f.isAdded()).findFirst().orElse(null));
        GiftFragment gifts = step("the gifts", () -> picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null
                ? picker.getGiftPickerView().getGiftFragment() : null);
        tap(gifts.getView().findViewById(R.id.button_send_gift));
        waitFor("the gift on the server", () -> Fixtures.coins(server, "13917000014") == 99);
        // The panel takes the press back (the finger moved on, as a scroll does): no gift goes.
        View button = picker.getGiftEffectButton().findViewById(R.id.btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(99, Fixtures.coins(server, "13917000014"));
    }

    @Test
    public void anEffectGiftPlaysItsEffectInTheLuxuryView() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000006", "主播丙", "live");
        View liveRoom = enter(server, roomId, "13917000007");
        Fixtures.enterRoom(server, roomId, "13917000008", "送礼人丙");
        Fixtures.paidRecharge(server, "13917000008", 2000);
        RoomLuxuryGiftView luxury = liveRoom.findViewById(R.id.luxury_gift_view);
        assertFalse(luxury.isShown());

        Fixtures.sendGift(server, roomId, "13917000008", "5", 1);
        step("the luxury view", luxury::isShown);
        // Its sender, recipient and gift come in after the view has faded in.
        frames(600);
        assertEquals("送礼人丙", ((TextView) luxury.findViewById(R.id.fromNickname)).getText().toString());
        assertEquals("主播丙", ((TextView) luxury.findViewById(R.id.toNickname)).getText().toString());
        assertEquals("跑车", ((TextView) luxury.findViewById(com.lihang.R.id.content)).getText().toString());
        // The effect's file comes from the file domain and the player starts on it.
        frames(3100);
        step("the effect playing", () -> luxury.findViewById(R.id.sdv_gift_webp).isShown());
        assertFalse(luxury.findViewById(R.id.giftInfoLayout).isShown());
        step("the gift in the message list", () -> shows(liveRoom, "送礼人丙 送给 主播丙 跑车x1"));
    }

    @Test
    public void anAwardBannerTakenOffAndShownAgainStaysItsFullTime() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000015", "主播己", "live");
        View liveRoom = enter(server, roomId, "13917000016");
        RoomCommonAwardView2 banner = liveRoom.findViewById(R.id.common_award_view);
        GiftModel award = new GiftModel();
        award.setFrom_nickname("中奖人己");
        award.setWin_coin(500);
        award.setType(1);
        // It slides in after 600 ms, for 500 ms, then stays 3 s. While it stays, the room's banners are
        // cleared (as a switch of the room's mode does) and the next award comes.
        banner.showAwardInfo(award);
        frames(2000);
        banner.reset();
        banner.showAwardInfo(award);
        frames(3000);
        assertTrue(banner.isShown());
        frames(2000);
        assertFalse(banner.isShown());
    }

    @Test
    public void anAllMicGiftAfterAnEarlierOneLeavesTheEarliersViewsAlone() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13917000017", "主播庚", "voice");
        enter(server, roomId, "13917000018");
        RoomAllMicGiftView allMic = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomAllMicGiftView();
        ViewGroup flying = allMic.findViewById(R.id.gift_rl);
        GiftModel gift = new GiftModel();
        Group anchor = new Group();
        anchor.setUid(String.valueOf(roomId));
        gift.setGroup(Collections.singletonList(anchor));
        gift.setNumber(1);
        gift.setGift_img("gift/2.png");
        RoomGiftsManager.getInstance().startAllMicGift(gift);
        View first = flying.getChildAt(0);
        // Its flight takes about 2.8 s; at its end its views are taken off.
        frames(3500);
        assertEquals(0, flying.getChildCount());
        float landed = first.getTranslationY();
        // The next one flies its own copy; the first one's is not flown again.
        RoomGiftsManager.getInstance().startAllMicGift(gift);
        frames(300);
        assertEquals(1, flying.getChildCount());
        assertEquals(landed, first.getTranslationY(), 0f);
    }

    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    /** A new user signs up, enters the room from the start and is there once the room's topic is subscribed; returns the live room. */
    private static View enter(ApiServer server, int roomId, String phone) {
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MainActivity main = AppHost.signUp(server, phone);
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));
        // From here frames (the gift views' animations, the combo button's ring) run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        return room.findViewById(R.id.live_room_fragment_container);
    }

    /**
     * As AppHost.waitFor, for a test that has paused the frames: the clock moves on a millisecond
     * at a time, so that a frame due (a layout pass that holds the looper's other messages back)
     * runs, and the app's timers all but stand still.
     */
    private static <T> T step(String what, java.util.function.Supplier<T> condition) {
        return waitFor(what, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            return condition.get();
        });
    }

    /** Moves the clock on by ms, a frame at a time. */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The continue-gift slot on show with a gift of this sender (a name or a uid), or null. */
    private static RoomContinueGiftView slotOf(View liveRoom, Object sender) {
        ViewGroup container = liveRoom.findViewById(R.id.continue_gift_container);
        for (int id : new int[]{R.id.gift_one, R.id.gift_two, R.id.gift_three}) {
            RoomContinueGiftView slot = container.findViewById(id);
            if (slot.getVisibility() == View.VISIBLE && slot.getGiftModel() != null
                    && (sender.equals(slot.getGiftModel().getFrom_nickname()) || sender.equals(slot.getGiftModel().getFrom_uid()))) {
                return slot;
            }
        }
        return null;
    }

    private static String toNickname(RoomContinueGiftView slot) {
        return ((TextView) slot.findViewById(R.id.textView_to_nickname)).getText().toString().trim();
    }

    private static String times(RoomContinueGiftView slot) {
        return ((TextView) slot.findViewById(R.id.txt_times)).getText().toString();
    }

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
