/*
 * Drives the apprentice screens against the API server started by AppHost.start(). One test feeds
 * ApprenticeAdapter two pages of earnings rows in a fixed-size list. The others sign up a user,
 * then sign up peers who name that user, or one another, as inviter through user/set. They then
 * open ApprenticeActivity or ApprenticeListWithFilterActivity and wait on what it shows. The
 * invitation code is the signed-up user's id as read from PreferenceManager, so signUp has to run
 * before the code is read. logOut clears the stored token and user id after each test.
 */
package com.pelvonor.chat.modules.apprentice;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.modules.apprentice.adapter.ApprenticeAdapter;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeEntity;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApprenticeActivityTest {

    /**
     * Runs after every test, clearing the token and user id so that the next test's signUp starts
     * from a signed-out preference store.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /**
     * Returns null, rather than throwing, when no view with that id is under root, so a wait can
     * poll a row that has not been bound yet.
     */
    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * A list of fixed size showing adapter, alone on a screen of host's. Such a list goes by what
     * its adapter reports: rows reported changed, out of sight, are not laid out again.
     */
    public static RecyclerView fixedSizeList(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        host.setContentView(list);
        return list;
    }

    /**
     * Builds earnings rows numbered from through to, inclusive, each labelled "收益" followed by its
     * number; earnings(21, 30) gives ten rows, and a from greater than to gives an empty list.
     */
    private static List<ApprenticeEntity> earnings(int from, int to) {
        List<ApprenticeEntity> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            InviterLog log = new InviterLog();
            log.setType_text("收益" + i);
            ApprenticeEntity row = new ApprenticeEntity(ApprenticeAdapter.TYPE_EARNINGS_ITEM);
            row.setInviter_log(log);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfEarningsShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApprenticeAdapter adapter = new ApprenticeAdapter(host, new ArrayList<>());
        RecyclerView list = fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, earnings(1, 20));
        // Waiting for the first row makes the second refresh land on a list that already shows the
        // first page.
        waitFor("the first page", () -> AppHost.viewShowing(list, "收益1"));

        // The second page goes in with refresh(false, ...); in a fixed-size list, rows 21 to 30
        // appear only if the adapter reports them, so swiping to the end has to find row 30.
        adapter.refresh(false, earnings(21, 30));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "收益30"));
    }

    @Test
    public void theRewardsOfApprenticesAreListedAndClaimedOnce() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000061");
        // The user's id serves as the invitation code that apprentices enter as their inviter.
        String code = String.valueOf(PreferenceManager.getInstance().getUserId());
        Peer apprentice = Peer.signUp(server, "13919000062", 2, "小徒弟");
        assertEquals("ok", apprentice.call("user/set", "key=inviter&value=" + code).getString("status"));
        Peer grand = Peer.signUp(server, "13919000063", 1, "小徒孙");
        // This peer names the apprentice, not the user, as inviter, which makes it the user's
        // second-level invite.
        assertEquals("ok", grand.call("user/set", "key=inviter&value=" + apprentice.uid).getString("status"));

        // Opened as the "invite" task of the task list opens it.
        ApprenticeActivity page = Robolectric.buildActivity(ApprenticeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The page loads its figures asynchronously, so the test polls until the total score reads
        // 120 before it checks the counts.
        waitFor("the rewards", () -> {
            frame(page);
            return "120".equals(text(list, R.id.tv_total_score));
        });
        // Position 4 holds the apprentices' count, the row that the next test clicks into;
        // positions 4 and 5 each read 1, with one apprentice and one grand-apprentice set up
        // above.
        assertEquals("1", text(list.getLayoutManager().findViewByPosition(4), R.id.tv_number));
        assertEquals("1", text(list.getLayoutManager().findViewByPosition(5), R.id.tv_number));

        // The same button is clicked twice: the first click gives the success toast and the second
        // gives the refusal, so the reward can be claimed only once.
        list.findViewById(R.id.view_get_score).performClick();
        waitFor("the claim", () -> "积分领取成功".equals(AppHost.lastToast()));
        frame(page);
        list.findViewById(R.id.view_get_score).performClick();
        waitFor("the second claim refused", () -> "暂无可领取的积分".equals(AppHost.lastToast()));

        // The log rows sit below the counts, so the list is swiped to its end before the test
        // looks for one row per invite level.
        AppHost.swipeToEnd(list, 1);
        rowShowing(page, "收徒：小徒弟");
        rowShowing(page, "收徒孙：小徒孙");

        // One needs a master before taking apprentices.
        click(page, R.id.tv_get_apprentice);
        // The user signed up in this test has no inviter of their own, so the take-apprentices
        // button only shows this toast.
        assertEquals("请先拜师", AppHost.lastToast());
    }

    @Test
    public void anApprenticesListRowShowsWhatTheySpentToday() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000064");
        String code = String.valueOf(PreferenceManager.getInstance().getUserId());
        Peer apprentice = Peer.signUp(server, "13919000065", 2, "小花");
        apprentice.call("user/set", "key=inviter&value=" + code);
        // The recharge gives the apprentice coins to pay for the gift below.
        Fixtures.paidRecharge(server, "13919000065", 100);
        // A 52-coin gift to the master.
        assertEquals("ok", apprentice.call("gift-log/create", "gift_id=3&number=1&to_uid=" + code).getString("status"));

        ApprenticeActivity page = Robolectric.buildActivity(ApprenticeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // Returns the position-4 row only once it shows one apprentice, so the click below opens
        // the list after the count has loaded.
        View apprentices = waitFor("the apprentices' number", () -> {
            frame(page);
            View v = list.getLayoutManager().findViewByPosition(4);
            return v != null && "1".equals(text(v, R.id.tv_number)) ? v : null;
        });
        apprentices.performClick();
        // The row's today's turnover has to equal the 52-coin gift, the only spending the
        // apprentice made.
        ApprenticeListWithFilterActivity people = AppHost.next(page, ApprenticeListWithFilterActivity.class);
        assertEquals("今日流水：52", text(rowShowing(people, "小花"), R.id.tv_today_turnover));
    }

    @Test
    public void oneWithoutAMasterEntersTheMastersCodeFromTheGetMasterButton() throws Exception {
        ApiServer server = AppHost.start();
        // The master signs up before the user, so the user who then opens the page has no inviter,
        // and the master's id is available to enter as the code.
        Peer master = Peer.signUp(server, "13919000066", 2, "老师傅");
        AppHost.signUp(server, "13919000067");
        ApprenticeActivity page = Robolectric.buildActivity(ApprenticeActivity.class).setup().get();
        // Waiting until the bottom buttons show means the page has loaded before the get-master
        // button is clicked.
        waitFor("the page", () -> page.findViewById(R.id.ll_bottom_btn).getVisibility() == View.VISIBLE);

        click(page, R.id.tv_get_master);
        InvitationCodeInputActivity input = AppHost.next(page, InvitationCodeInputActivity.class);
        ((EditText) input.findViewById(R.id.fade)).setText(String.valueOf(master.uid));
        // The master's id has been typed as the invitation code, and tv_seat_number submits it.
        click(input, R.id.tv_seat_number);
        waitFor("the master bound", input::isFinishing);
        // The two activities were built separately, so the input screen's result is handed to the
        // page by hand through its shadow, using the input's intent and result code; only after
        // that can the page hide the button.
        Shadows.shadowOf(page).receiveResult(input.getIntent(), Shadows.shadowOf(input).getResultCode(), null);
        waitFor("the button gone", () -> page.findViewById(R.id.tv_get_master).getVisibility() == View.GONE);
    }

    @Test
    public void theLevelFilterKeepsOnlyTheApprenticesOfThatLevel() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000068");
        String code = String.valueOf(PreferenceManager.getInstance().getUserId());
        // Two apprentices are signed up, and only the first is then given VIP through paidVip.
        Peer.signUp(server, "13919000069", 2, "小会员").call("user/set", "key=inviter&value=" + code);
        Peer.signUp(server, "13919000070", 1, "小平民").call("user/set", "key=inviter&value=" + code);
        Fixtures.paidVip(server, "13919000069", 1, 1);

        ApprenticeListWithFilterActivity people = Robolectric.buildActivity(ApprenticeListWithFilterActivity.class).setup().get();
        // Waiting for the non-VIP row first ensures that its later absence means the filter
        // removed it, not that the list had not loaded yet.
        rowShowing(people, "小平民");
        // 筛选 drops down the levels, where VIP is picked.
        click(people, R.id.ll_filter);
        // The level choices open in a PopupWindow, which is fetched as the application's latest
        // popup.
        PopupWindow levels = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppHost.tap(levels.getContentView().findViewById(R.id.rb_vip));
        waitFor("only the VIP apprentice", () -> {
            frame(people);
            return textView(people.getWindow().getDecorView(), "小平民") == null;
        });
        // The VIP apprentice has to remain listed after filtering.
        rowShowing(people, "小会员");
    }
}
