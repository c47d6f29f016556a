/*
 * Checks the rank boards under Robolectric. Two tests sign users up on a stub API server, send
 * gifts so that one user earns charm, open RankActivity from the index page's rank button and read
 * the board. The third test gives IndexRankAdapter hand-built RankUser rows. openRanks repeats the
 * first test's way into the boards, and shows searches a view tree for an exact text. The main
 * looper is paused, so delays posted by the screens run only when the test idles the looper.
 */
package com.pelvonor.chat.modules.rank;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.rank.adapter.IndexRankAdapter;
import com.pelvonor.chat.modules.rank.model.RankUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankTest {

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly.
     * contentEquals compares the characters of a styled CharSequence without converting it first.
     * Visibility is not checked, so hidden views can match.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theRankButtonOpensTheBoardsWithTodaysTopEarner() throws Exception {
        ApiServer server = AppHost.start();
        Peer star = Peer.signUp(server, "13916000001", 2, "RankStar");
        Peer patron = Peer.signUp(server, "13916000003", 1, "Patron");
        // The patron is funded so that the gift call below, 999 of gift 5, can go through and put
        // RankStar on the charm board.
        Fixtures.paidRecharge(server, "13916000003", 2_000_000);
        patron.call("gift-log/create", "gift_id=5&to_uid=" + star.uid + "&number=999");
        MainActivity main = AppHost.signUp(server, "13916000002");
        // The index fragment is taken only once its view exists, because the rank button lives
        // inside that view.
        IndexFragment2 index = waitFor("the index page and its menu", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
            }
            return null;
        });
        // Moves the paused main looper 1.1 s ahead so that work the index page posts with a delay
        // has run before the tap.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        index.getView().findViewById(R.id.rankButton).performClick();
        RankActivity rank = next(main, RankActivity.class);

        assertTrue(!rank.isFinishing());
        RecyclerView list = rank.findViewById(R.id.recycler_view);
        // The board first shown counts as loaded once the list's adapter holds at least one row.
        waitFor("the charm board", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Creates and binds a holder for row 0 directly, so the check does not depend on the list
        // having laid that row out.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(first, 0);
        assertTrue(shows(first.itemView, "RankStar"));
    }

    /**
     * Takes the same route as the first test: it waits for the index fragment's view, lets delayed
     * posts run, taps rankButton and returns the RankActivity that opens.
     */
    private static RankActivity openRanks(MainActivity main) {
        IndexFragment2 index = waitFor("the index page and its menu", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
            }
            return null;
        });
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        index.getView().findViewById(R.id.rankButton).performClick();
        return next(main, RankActivity.class);
    }

    @Test
    public void yesterdaysTopEarnerClaimsHerPrizeOnce() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13916000012");
        int me = PreferenceManager.getInstance().getUserId();
        Peer patron = Peer.signUp(server, "13916000013", 1, "PrizePatron");
        Fixtures.paidRecharge(server, "13916000013", 2_000_000);
        // The test expects this gift to count on yesterday's board once both accounts are
        // backdated by 1. Today's board then shows 未上榜 and yesterday's shows rank 1.
        patron.call("gift-log/create", "gift_id=5&to_uid=" + me + "&number=99");
        Fixtures.backdate(server, "13916000012", 1);
        Fixtures.backdate(server, "13916000013", 1);

        RankActivity rank = openRanks(main);
        waitFor("today's charm board", () -> "未上榜".contentEquals(((TextView) rank.findViewById(R.id.tv_my_rank_desc)).getText()));
        TextView receive = rank.findViewById(R.id.tv_receive);
        // Today's board has nothing to claim, so the receive button stays gone.
        assertEquals(View.GONE, receive.getVisibility());

        // Yesterday's board: she came first and may claim.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The first child of switch_view holds the period tabs, and child 1 among them is the
        // second tab, yesterday's board.
        ViewGroup periods = (ViewGroup) ((ViewGroup) rank.findViewById(R.id.switch_view)).getChildAt(0);
        periods.getChildAt(1).performClick();
        // Waits for the button to be both visible and enabled, which is the claimable state.
        waitFor("her prize to claim", () -> receive.getVisibility() == View.VISIBLE && receive.isEnabled());
        assertEquals("1", ((TextView) rank.findViewById(R.id.tv_my_rank_num)).getText().toString());

        // Moves the looper 1.1 s ahead again before the tap, as is done before the rank button.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        receive.performClick();
        // The prize dialog is recognised by the text +1000 appearing anywhere among its window's
        // views.
        waitFor("the prize dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+1000"));
        assertFalse(receive.isEnabled());

        // Asked again, the board tells that the prize is taken.
        SwipeRefreshLayout pull = rank.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection and calling onRefresh reloads the board as a pull would, without a touch
        // gesture. If the field is not found, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The reloaded board marks the prize as 已领取 and keeps the button disabled, so a second
        // claim cannot start.
        waitFor("the prize taken", () -> "已领取".contentEquals(receive.getText()));
        assertFalse(receive.isEnabled());
    }

    /**
     * Builds RankUsers with rank i and nickname Rankedi over the inclusive range. For example,
     * ranked(1, 20) gives 20 rows.
     */
    private static List<RankUser> ranked(int from, int to) {
        List<RankUser> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            RankUser user = new RankUser();
            user.setRank(String.valueOf(i));
            user.setNickname("Ranked" + i);
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfTheBoardShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The click listener does nothing, since only how the rows are shown is under test.
        IndexRankAdapter adapter = new IndexRankAdapter(host, 0xFFFF4D81, rank -> { });
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        adapter.refresh(true, ranked(1, 20));
        waitFor("the first page", () -> AppHost.viewShowing(list, "Ranked1"));

        // Adds ten more rows through refresh(false, …). Ranked30 closes them, so finding it after
        // the swipe shows the page landed below the first twenty.
        adapter.refresh(false, ranked(21, 30));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "Ranked30"));
    }
}
