/*
 * Covers room performances end to end. An anchor sets a performance with a name and gift and then
 * removes it. A viewer lists an anchor's performances, sends one's gift and invites the anchor.
 * Other tests cover the adapter's appended rows and the scroll view's slide. Room tests sign up
 * against the stub server, enter a room through RoomController, and find dialogs with shown and
 * shownOrNull among the room's DialogFragments. The performance button is always tapped through
 * tapPerformance, which sleeps past its half-second guard. Two tests host the adapter or the view
 * in a bare FragmentActivity instead of a room.
 */
package com.pelvonor.chat.modules.room.widgets;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.adapter.AnchorPerformanceAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.common.log.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingPerformanceDialogTest {

    @Test
    public void theLiveAnchorAddsAPerformanceAndTakesItOffAgain() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13915000101");
        Fixtures.avatar(server, "13915000101");
        int me = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the start page", () -> RoomController.getInstance().isRoomInSuc() && room.findViewById(R.id.button_start).isShown());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        waitFor("live", () -> Fixtures.isOpen(server, me));
        // Room controls are looked up inside the live room fragment's container.
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // With no performances yet the anchor's performance button opens the setting.
        tapPerformance(liveRoom);
        Dialog setting = shown(room, SettingPerformanceDialog.class);
        ViewPager gifts = setting.findViewById(R.id.vp_performance_gift);
        // The wait returns the first page of the gift ViewPager only once it has at least two
        // children, because the second child is the one touched below.
        RecyclerView page = waitFor("the gift page", () -> gifts.getChildCount() > 0
                && ((RecyclerView) gifts.getChildAt(0)).getChildCount() > 1 ? (RecyclerView) gifts.getChildAt(0) : null);
        // A name and a gift are both asked for.
        ((EditText) setting.findViewById(R.id.et_performance_content)).setText("唱歌");
        tap(setting.findViewById(R.id.btn_performance_submit));
        // Only the name is filled in at this point, so the missing gift alone triggers this toast,
        // and the dialog must stay open.
        assertEquals(room.getString(R.string.performance_need_content), AppHost.lastToast());
        assertTrue(setting.isShowing());
        // Sends real down and up events at the second gift cell's centre, which picks that gift.
        touch(page, page.getChildAt(1));
        ((EditText) setting.findViewById(R.id.et_performance_gift_num)).setText("3");
        tap(setting.findViewById(R.id.btn_performance_submit));
        // With a name, a gift and a count of 3, submitting closes the setting.
        waitFor("the setting closed", () -> !setting.isShowing());

        // The room hears of it and shows the performance; the button now lists the anchor's own.
        RoomPerformanceVerticalScrollTextView scroll = liveRoom.findViewById(R.id.setting_performance_scroll);
        // shows searches every descendant TextView, so the name is found wherever the scroll view
        // places it.
        waitFor("the performance shown", () -> scroll.isShown() && shows(scroll, "唱歌"));
        tapPerformance(liveRoom);
        // With one performance set, the same button now opens the anchor's own list instead of the
        // setting.
        Dialog mine = shown(room, MyPerformanceDialog.class);
        RecyclerView list = mine.findViewById(R.id.dialog_recyclerview);
        waitFor("the performance listed", () -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("唱歌", ((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString());
        // The gift name shown is the one belonging to the cell touched on the first gift page.
        assertEquals("棒棒糖", ((TextView) row.itemView.findViewById(R.id.item_gift_name)).getText().toString());
        // No viewer has asked yet, so the completed count is zero.
        assertEquals("已完成0次", ((TextView) row.itemView.findViewById(R.id.gift_count)).getText().toString());

        // Taking off the last one closes the list for a new setting.
        tap(row.itemView.findViewById(R.id.item_delete));
        // A new setting dialog must be a different instance from the one that closed earlier,
        // which is still held in setting.
        Dialog again = waitFor("a new setting", () -> {
            Dialog d = shownOrNull(room, SettingPerformanceDialog.class);
            return d != null && d != setting ? d : null;
        });
        assertTrue(again.isShowing());
        waitFor("the performance gone", () -> !shows(scroll, "唱歌"));
    }

    @Test
    public void aViewerAsksForTheAnchorsPerformanceWithItsGift() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13915000102", "小美", "live");
        Fixtures.performance(server, "13915000102", "跳舞", "2");
        MainActivity main = AppHost.signUp(server, "13915000103");
        // The viewer gets 15 coins. The later wait for 5 left means sending this performance's
        // gift costs 10 (15 − 10 = 5).
        Fixtures.paidRecharge(server, "13915000103", 15);
        // Entering by the other anchor's room id makes this user a viewer, not the anchor.
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        View liveRoom = room.findViewById(R.id.live_room_fragment_container);

        // A viewer's performance button lists what the anchor offers, and what asks for it.
        tapPerformance(liveRoom);
        Dialog offers = shown(room, AnchorPerformanceDialog.class);
        // The title is built from the anchor's nickname given to openRoom.
        assertEquals("设置小美", ((TextView) offers.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView list = offers.findViewById(R.id.dialog_recyclerview);
        waitFor("the performance listed", () -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("跳舞", ((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString());
        // For a viewer, the count column is a plain number, which starts at 0.
        assertEquals("0", ((TextView) row.itemView.findViewById(R.id.gift_count)).getText().toString());

        // Its gift is sent to the anchor and counts as one time asked.
        tap(row.itemView.findViewById(R.id.item_send));
        waitFor("the coins taken", () -> Fixtures.coins(server, "13915000103") == 5);
        // Sending the gift also closes the list.
        waitFor("the list closed", () -> !offers.isShowing());
        tapPerformance(liveRoom);
        // Reopening must give a fresh dialog instance, so the old offers dialog is excluded.
        Dialog again = waitFor("the list again", () -> {
            Dialog d = shownOrNull(room, AnchorPerformanceDialog.class);
            return d != null && d != offers ? d : null;
        });
        RecyclerView list2 = again.findViewById(R.id.dialog_recyclerview);
        // Each poll rebuilds and rebinds the row, because the count arrives from the server after
        // the list shows and a holder bound earlier would keep the old text.
        waitFor("asked once", () -> {
            if (list2.getAdapter().getItemCount() != 1) return false;
            RecyclerView.ViewHolder r = list2.getAdapter().createViewHolder(list2, 0);
            list2.getAdapter().bindViewHolder(r, 0);
            return "1".equals(((TextView) r.itemView.findViewById(R.id.gift_count)).getText().toString());
        });

        // The viewer may also invite the anchor to perform.
        tap(again.findViewById(R.id.invite_perfermance));
        // Inviting is confirmed only by the toast's text.
        waitFor("the invitation sent", () -> room.getString(R.string.invitation_has_sent).equals(AppHost.lastToast()));
    }

    @Test
    public void aViewerWhoInvitesAndClosesTheListAtOnceIsToldTheInvitationWasSent() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13915000106", "小兰", "live");
        MainActivity main = AppHost.signUp(server, "13915000107");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        tapPerformance(room.findViewById(R.id.live_room_fragment_container));
        Dialog offers = shown(room, AnchorPerformanceDialog.class);
        // The list is closed before the server answers the invitation.
        tap(offers.findViewById(R.id.invite_perfermance));
        // Cancelling straight after the tap, before the looper runs the reply, checks that the
        // sent toast does not need the list to still be shown.
        offers.cancel();
        waitFor("the invitation sent", () -> room.getString(R.string.invitation_has_sent).equals(AppHost.lastToast()));
    }

    /**
     * Bounds are inclusive and only the content is set. For example, (1, 10) gives ten rows, 才艺1
     * to 才艺10.
     */
    private static List<SkillList.SkillListBean> performances(int from, int to) {
        List<SkillList.SkillListBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            SkillList.SkillListBean row = new SkillList.SkillListBean();
            row.setContent("才艺" + i);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void performancesAddedToAShownListShowBelowIt() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter is built with a null first argument and the bare activity, so no room or
        // server data is involved.
        AnchorPerformanceAdapter adapter = new AnchorPerformanceAdapter(null, host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first list longer than the screen: its last row is out of sight.
        adapter.addAll(performances(1, 10));
        // Only the first rows need to be on screen, since the tenth is expected to lie below the
        // fixed-size list's visible area.
        waitFor("the first rows", () -> AppHost.viewShowing(list, "才艺1"));

        adapter.addAll(performances(11, 20));
        // Scrolls the list to its end so that the last appended row can come into view.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "才艺20"));
    }

    @Test
    public void aViewerSeesTheAnchorsPerformanceSlide() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13915000104", "小丽", "live");
        MainActivity main = AppHost.signUp(server, "13915000105");
        // subscribedTo below depends on the app's debug logging being on.
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // The fixture's performance is sent on the room's topic, so the viewer must be subscribed
        // first or the message would not reach this room.
        waitFor("the room's topic subscribed", () -> AppHost.subscribedTo(roomId));
        // From here frames (the slide) run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // The anchor adds a performance; the room hears of it.
        Fixtures.performance(server, "13915000104", "唱歌", "2");
        // The scroll view is looked up inside the live room fragment's container.
        RoomPerformanceVerticalScrollTextView scroll = room.findViewById(R.id.live_room_fragment_container).findViewById(R.id.setting_performance_scroll);
        // It slides as it shows.
        waitFor("the performance sliding in", () -> scroll.isShown() && shows(scroll, "唱歌") && scroll.getAnimation() != null);
    }

    @Test
    public void theNextPerformanceSlidesInToo() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The view is built directly in a bare activity, so no room or server is involved.
        RoomPerformanceVerticalScrollTextView scroll = new RoomPerformanceVerticalScrollTextView(host);
        host.setContentView(scroll);
        // Frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // Two rows are given, so after the first row's turn the second one takes over.
        scroll.startAnimationList(performances(1, 2));
        // Three seconds on the second one shows, and it slides in as it shows: its slide is under way.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        // Idling 3100 ms moves the looper clock 100 ms past three seconds, enough for the switch
        // to the second row.
        assertTrue(shows(scroll, "才艺2"));
        Animation slide = scroll.getAnimation();
        // getTransformation at the current animation clock updates the animation's state, so
        // hasEnded reflects that instant rather than a stale one.
        slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        // The slide has not ended, so the second row is still sliding in.
        assertFalse(slide.hasEnded());
    }

    /** The performance button; it takes no tap within half a second (of the wall clock) of the last. */
    private static void tapPerformance(View liveRoom) throws InterruptedException {
        // The sleep uses the wall clock, not the looper clock, because the guard does; 600 ms
        // clears its 500 ms window.
        Thread.sleep(600);
        tap(liveRoom.findViewById(R.id.setting_performance));
    }

    private static Dialog shown(BaseRoomActivity room, Class<? extends DialogFragment> type) {
        // The class's simple name labels the wait.
        return waitFor(type.getSimpleName(), () -> shownOrNull(room, type));
    }

    private static Dialog shownOrNull(BaseRoomActivity room, Class<? extends DialogFragment> type) {
        // Scans the room's fragments for an added instance of the type whose dialog exists and is
        // showing, and returns the first such dialog or null.
        return room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isAdded())
                .map(f -> ((DialogFragment) f).getDialog())
                .filter(d -> d != null && d.isShowing()).findFirst().orElse(null);
    }

    /** A finger's tap on a child of the list. */
    private static void touch(RecyclerView list, View child) {
        long t = SystemClock.uptimeMillis();
        // A child's left and top are in the list's coordinates, so the centre computed here is
        // where the list expects the event.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which reads as a tap rather
        // than a long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean shows(View view, String text) {
        // Matches on contains, not equality, so a longer text that includes the name also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Searches depth first through all children and stops at the first match; a view with no
        // matching TextView gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }
}
