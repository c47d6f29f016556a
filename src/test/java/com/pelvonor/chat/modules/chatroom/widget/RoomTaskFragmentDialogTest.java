/*
 * Robolectric tests of the room's task dialog. An anchor who is live sees her daily tasks, today's
 * revenue-share rate raised by yesterday's income, tomorrow's rate from today's tasks, and the
 * rule text. A viewer gets the task page without a rate tab. Fragments load lazily, so every
 * lookup idles the main looper inside waitFor and searches the fragment trees with find. Rows are
 * inspected by binding fresh view holders with row, and their texts are read with text and shows.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RateTodayFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RateTomorrowFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskContainerFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskFragment;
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

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomTaskFragmentDialogTest {

    @Test
    public void aLiveAnchorSeesHerTasksAndTodaysAndTomorrowsRate() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13914600001");
        Fixtures.avatar(server, "13914600001");
        int me = PreferenceManager.getInstance().getUserId();
        // Yesterday she had an income: today's rate is raised by it.
        Peer patron = Peer.signUp(server, "13914600002", 1, "RatePatron");
        Fixtures.paidRecharge(server, "13914600002", 100);
        patron.call("gift-log/create", "gift_id=2&to_uid=" + me + "&number=1");
        Fixtures.backdate(server, "13914600001", 1);
        RoomController.getInstance().startLiveRoom(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(room.findViewById(R.id.button_start));
        waitFor("live", () -> Fixtures.isOpen(server, me));

        RoomTaskFragmentDialog dialog = openTasks(room);
        // Each poll idles the main looper for 100 ms so that pending fragment transactions and
        // delayed posts run. find returns the fragment only once its view exists.
        RoomTaskFragment tasks = waitFor("the task page", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return find(dialog.getChildFragmentManager(), RoomTaskFragment.class);
        });
        RecyclerView taskRows = tasks.getView().findViewById(R.id.lrv_one_to_one_list);
        // The banner and the three daily tasks.
        waitFor("the tasks", () -> taskRows.getAdapter().getItemCount() == 4);
        // Row 0 is the banner, so row 1 is the first daily task.
        assertTrue(shows(row(taskRows, 1), "完善个人签名"));

        View rateTab = dialog.getView().findViewById(R.id.dialog_rate);
        assertTrue(rateTab.isShown());
        tap(rateTab);
        // The rate fragment is looked up at once, with no wait, after the tab tap; it must be in
        // the dialog's child fragments by then.
        RoomRateFragment rate = find(dialog.getChildFragmentManager(), RoomRateFragment.class);
        RateTodayFragment today = waitFor("today's rate page", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return find(rate.getChildFragmentManager(), RateTodayFragment.class);
        });
        RecyclerView todayRows = today.getView().findViewById(R.id.rate_recycleview);
        // Two rows: the header with the rate, then the list of yesterday's tasks.
        waitFor("today's rate", () -> todayRows.getAdapter().getItemCount() == 2);
        View todayHead = row(todayRows, 0);
        // The base share, raised by yesterday's income (+3%).
        assertEquals("53", text(todayHead, R.id.tv_rate_number));
        assertEquals("基础比例：50", text(todayHead, R.id.tv_rate_desc));
        View yesterday = row(todayRows, 1);
        assertEquals("昨日直播任务", text(yesterday, R.id.tv_title));
        ViewGroup yesterdayTasks = yesterday.findViewById(R.id.ll_list);
        // Yesterday's list has three tasks. The second, income, is done because of the patron's
        // gift; the first is not done.
        assertEquals(3, yesterdayTasks.getChildCount());
        assertEquals("获得收益", text(yesterdayTasks.getChildAt(1), R.id.item_name));
        assertEquals("已完成", text(yesterdayTasks.getChildAt(1), R.id.item_status));
        assertEquals("未完成", text(yesterdayTasks.getChildAt(0), R.id.item_status));
        assertTrue(dialog.getView().findViewById(R.id.rule).isShown());

        // Moving the pager to page 1 brings up tomorrow's fragment, which is then awaited in the
        // rate's child fragments.
        ViewPager pages = rate.getmViewPager();
        pages.setCurrentItem(1);
        RateTomorrowFragment tomorrow = waitFor("tomorrow's rate page", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return find(rate.getChildFragmentManager(), RateTomorrowFragment.class);
        });
        RecyclerView tomorrowRows = tomorrow.getView().findViewById(R.id.rate_recycleview);
        waitFor("tomorrow's rate", () -> tomorrowRows.getAdapter().getItemCount() == 2);
        // Today she went live (+2%); her income was yesterday's.
        assertEquals("52", text(row(tomorrowRows, 0), R.id.tv_rate_number));
        ViewGroup todayTasks = row(tomorrowRows, 1).findViewById(R.id.ll_list);
        // Going live today completes the first task; the second stays not done because the income
        // came yesterday.
        assertEquals("开播一次", text(todayTasks.getChildAt(0), R.id.item_name));
        assertEquals("已完成", text(todayTasks.getChildAt(0), R.id.item_status));
        assertEquals("未完成", text(todayTasks.getChildAt(1), R.id.item_status));
        // The rule link tells how tomorrow's rate is made.
        tap(dialog.getView().findViewById(R.id.rule));
        // The rule dialog is read immediately after the tap, so it must be showing by the time tap
        // returns.
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof RankRuleDialog && rule.isShowing());
        assertTrue(text(rule.getWindow().getDecorView(), R.id.rank_dialog_rule_tv).startsWith("明日比例由今日完成的直播任务决定：基础比例50%"));
    }

    @Test
    public void aViewersTaskDialogHasNoRateTab() throws Exception {
        ApiServer server = AppHost.start();
        int roomId = Fixtures.openRoom(server, "13914600003", "任务主播", "live");
        MainActivity main = AppHost.signUp(server, "13914600004");
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());

        RoomTaskFragmentDialog dialog = openTasks(room);
        waitFor("the task page", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return find(dialog.getChildFragmentManager(), RoomTaskContainerFragment.class);
        });
        // For a viewer the rate tab is not shown, and the dialog holds exactly one child fragment,
        // the task container.
        assertFalse(dialog.getView().findViewById(R.id.dialog_rate).isShown());
        assertEquals(1, dialog.getChildFragmentManager().getFragments().size());
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    /** Taps the room's task button and answers the dialog it opens. */
    private static RoomTaskFragmentDialog openTasks(BaseRoomActivity room) {
        RoomUserList users = findView(room.findViewById(R.id.live_room_fragment_container), RoomUserList.class);
        View button = users.findViewById(R.id.room_task);
        waitFor("the task button", button::isShown);
        tap(button);
        return waitFor("the task dialog", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RoomTaskFragmentDialog d = find(room.getSupportFragmentManager(), RoomTaskFragmentDialog.class);
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
    }

    /**
     * A fresh view holder is created and bound for the position, off screen, instead of reading
     * laid-out children. This lets any row be read whether or not it is visible, but the returned
     * view is not attached to the list.
     */
    private static View row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Throws if the id is missing from view or does not name a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Exact text match, depth-first. Unlike a check on isShown, it works on rows from row, which
     * are never attached and so never shown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /**
     * Depth-first over the manager's fragments. A fragment of the type matches only once its view
     * exists; whether or not it matches, an added fragment's child manager is searched next, and
     * the first match is returned.
     */
    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                F found = find(f.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first type search over views as in the sign-in test, returning the root itself if
     * it matches, or null.
     */
    private static <V extends View> V findView(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
