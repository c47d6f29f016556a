/*
 * Drives the app's index lists against the stub server: the dating tab, the nearby tab and its
 * pages, and the index tab's popular, party and following pages. Each test finds its list through
 * the visible tab's fragments and reads rows by binding every position afresh, so rows off-screen
 * count too. It scrolls with swipeToEnd until the next page shows, and checks that growth was
 * reported as rows appended at the end. The shared helpers shows, listShows and appended are also
 * used by IndexExtrasTest and DatingHeaderTest. The last test runs IndexPartyAdapter on its own in
 * a plain FragmentActivity.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.swipeToEnd;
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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.UploadingAvatarActivity;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.index.adpater.IndexPartyAdapter;
import com.pelvonor.chat.modules.index.model.IndexPartyEntity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.near.NearbyListFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushFragmentTest;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ChatMediaTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IndexListsTest {

    /** The list of the dating tab's page on show, once it holds users. */
    private static RecyclerView datingList(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only the visible dating tab is searched, and only its page whose user-visible hint
            // is set.
            if (!(tab instanceof IndexTabDatingFragment) || !tab.isVisible()) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof IndexDatingListFragment && page.getUserVisibleHint() && page.getView() != null) {
                    RecyclerView rv = page.getView().findViewById(R.id.recyclerview);
                    // Null until the adapter holds rows, so waitFor keeps polling.
                    if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) return rv;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. contentEquals
     * compares a CharSequence by content, so styled text matches too, and "Anchor1" does not match
     * "Anchor10".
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

    /**
     * How many rows the adapter tells its list it added at its end from now on, as the list must
     * be told of a next page to show it.
     */
    public static AtomicInteger appended(RecyclerView.Adapter<?> adapter) {
        AtomicInteger rows = new AtomicInteger();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Only inserts whose range ends at the adapter's current count are counted. For
                // example, with 20 rows an insert at start 20 with count 10 is seen when the count
                // is 30 and adds 10. Inserts in the middle, and onChanged from a full data-set
                // change, add nothing.
                if (start + count == adapter.getItemCount()) rows.addAndGet(count);
            }
        });
        return rows;
    }

    @Test
    public void theDatingListLoadsPageByPageAndStartsAgainWhenPulled() throws Exception {
        ApiServer server = AppHost.start();
        // 25 peers named Dating0 to Dating24, and the first page must show Dating24 without
        // Dating0, so not all of them fit on one page.
        for (int i = 0; i < 25; i++) {
            Peer.signUp(server, "139140001" + (10 + i), 2, "Dating" + i);
        }
        MainActivity main = AppHost.signUp(server, "13914000200");
        click(main, R.id.tab_dating);
        RecyclerView list = waitFor("the first page", () -> {
            RecyclerView rv = datingList(main);
            return rv != null && listShows(rv, "Dating24") ? rv : null;
        });
        assertFalse(listShows(list, "Dating0"));
        int shown = list.getAdapter().getItemCount();
        AtomicInteger appended = appended(list.getAdapter());

        // Scrolling to the end of the list asks for the next page.
        waitFor("the next page", () -> {
            // Each poll scrolls to the end again until a later page brings Dating0.
            swipeToEnd(list, 1);
            return listShows(list, "Dating0");
        });
        // All growth since the first page must have been reported as rows appended at the end.
        assertEquals(list.getAdapter().getItemCount() - shown, appended.get());

        // Someone new comes along; pulling the list down starts it again from the first page.
        Peer.signUp(server, "13914000199", 2, "Latecomer");
        assertFalse(listShows(list, "Latecomer"));
        SwipeRefreshLayout pull = ((View) list.getParent()).findViewById(R.id.refresh_layout);
        // The list's refresh listener is private, so it is read by reflection and called directly
        // in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener onPull = (SwipeRefreshLayout.OnRefreshListener) listener.get(pull);
        // A pull while a page is still loading only stops the spinner; the user pulls again.
        waitFor("the new first page", () -> {
            if (listShows(list, "Latecomer")) return true;
            // The callback is fired again only once the spinner has stopped. setRefreshing(true)
            // first leaves the layout in the state a real pull leaves it.
            if (!pull.isRefreshing()) {
                pull.setRefreshing(true);
                onPull.onRefresh();
            }
            return false;
        });
    }

    @Test
    public void aWomansHiOnAManOfTheDatingListOpensTheChatWithHerGreetingWhichReachesHim() throws Exception {
        ApiServer server = AppHost.start();
        Peer him = Peer.signUp(server, "13914000601", 1, "Hiker");
        GenderSelectActivity gender = AppHost.toGenderSelect(server, "13914000602");
        click(gender, R.id.iv_femle);
        click(gender, R.id.tv_next);
        // Choosing female and going past the avatar step lands on MainActivity.
        MainActivity main = SpeedDatingPushFragmentTest.afterTheAvatar(next(gender, UploadingAvatarActivity.class));
        click(main, R.id.tab_dating);
        RecyclerView list = waitFor("his row", () -> {
            RecyclerView rv = datingList(main);
            return rv != null && listShows(rv, "Hiker") ? rv : null;
        });
        // His row is below the list's header: she drags the list up until his hi icon shows.
        Supplier<View> hi = () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View icon = list.getChildAt(i).findViewById(R.id.call_phone);
                // The icon must lie wholly inside the window, so a half-visible row is dragged
                // further before the tap.
                if (shows(list.getChildAt(i), "Hiker") && AppHost.wholeInWindow(icon)) return icon;
            }
            return null;
        };
        AppHost.swipeUntil(list, 1, () -> hi.get() != null);

        AppHost.tap(hi.get());
        ChatActivity chat = next(main, ChatActivity.class);
        // The greeting is read from the message the peer actually received, under data.content,
        // and must then show in her chat list.
        String greeting = ChatMediaTest.heard(him).getJSONObject("data").getString("content");
        waitFor("her greeting in the chat", () -> shows(chat.findViewById(R.id.rv_chat_list), greeting));
    }

    @Test
    public void theNearbyTabListsWhoIsNearest() throws Exception {
        ApiServer server = AppHost.start();
        Peer far = Peer.signUp(server, "13914000301", 2, "Faraway");
        Peer near = Peer.signUp(server, "13914000302", 2, "Nextdoor");
        // Worked numbers: the near peer is 0.0001 off the phone's 31.23, 121.47 on each axis,
        // while the far peer is several degrees away, so the near one must be first.
        far.call("user/info", "infos=uid&x=39.9&y=116.4");
        near.call("user/info", "infos=uid&x=31.2301&y=121.4701");
        // The phone's position, where the app's location callback puts it.
        String x = ApiUtils.x, y = ApiUtils.y;
        ApiUtils.x = "31.23";
        ApiUtils.y = "121.47";
        try {
            MainActivity main = AppHost.signUp(server, "13914000303");
            click(main, R.id.tab_nearby);
            RecyclerView list = waitFor("the nearby list", () -> {
                for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                    if (!(tab instanceof IndexNearbyInTabFragment) || !tab.isVisible()) continue;
                    for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                        if (page instanceof NearbyListFragment && page.getView() != null) {
                            RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
                            // More than one row is required before the first is checked.
                            if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1) return rv;
                        }
                    }
                }
                return null;
            });
            // A fresh holder for position 0 is bound, independent of scroll state.
            RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
            list.getAdapter().bindViewHolder(first, 0);
            assertTrue(shows(first.itemView, "Nextdoor"));
        } finally {
            ApiUtils.x = x;
            ApiUtils.y = y;
        }
    }

    /** The nearby tab's pager, once the tab has loaded its tabs from the menu config. */
    private static ViewPager nearbyPager(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // The tab also has to report isLazyLoaded, so a pager from before its tabs are loaded
            // is skipped.
            if (!(tab instanceof IndexNearbyInTabFragment) || !tab.isVisible() || !((IndexNearbyInTabFragment) tab).isLazyLoaded) continue;
            ViewPager pager = tab.getView().findViewById(R.id.view_pager);
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) return pager;
        }
        return null;
    }

    @Test
    public void aReloadedMenuConfigStillListsPeopleOnTheNearbyTabsPages() throws Exception {
        ApiServer server = AppHost.start();
        Peer.signUp(server, "13914000901", 2, "Newcomer");
        MainActivity main = AppHost.signUp(server, "13914000902");
        click(main, R.id.tab_nearby);
        waitFor("the nearby tabs", () -> nearbyPager(main));

        UserHelper.sendReloadMenuConfigReceive();
        // Idling the main looper delivers the reload broadcast before polling starts.
        ShadowLooper.idleMainLooper();
        // The new users' page, third of the config's tabs, once the tabs are back.
        ViewPager pager = waitFor("the tabs again", () -> nearbyPager(main));
        Fragment page = waitFor("the new users' page", () -> {
            // getItem(2) is polled until that fragment has a view; per the comment above, position
            // 2 is the new users' page.
            Fragment p = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
            return p.getView() != null ? p : null;
        });
        pager.setCurrentItem(2, false);
        // On failure the message names the fragment class that was found instead.
        assertTrue(page.getClass().getName(), page instanceof NearbyListFragment);
        waitFor("her row", () -> listShows(page.getView().findViewById(R.id.recyclerView), "Newcomer"));
    }

    /** Whether a row of the list, bound by the app's adapter, shows text. */
    static boolean listShows(RecyclerView list, String text) {
        // Every position is created and bound afresh, so rows not laid out count too. Each call
        // binds as many holders as there are items.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            if (shows(row.itemView, text)) return true;
        }
        return false;
    }

    /** The list of the index tab's pager page at position, once the page has its view. */
    private static RecyclerView indexList(MainActivity main, int position) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof IndexFragment2) || !tab.isVisible()) continue;
            ViewPager pager = tab.getView().findViewById(R.id.pager);
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
            // Returns from the first visible IndexFragment2, and null when that page has no view
            // yet.
            return page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
        }
        return null;
    }

    /** Whether the page of the index tab's pager at position lists text. */
    private static boolean indexPageShows(MainActivity main, int position, String text) {
        RecyclerView list = indexList(main, position);
        return list != null && listShows(list, text);
    }

    @Test
    public void thePopularPageListsEveryLiveAndThePartyPageThePartyRooms() throws Exception {
        ApiServer server = AppHost.start();
        Peer starlet = Peer.signUp(server, "13914000401", 2, "Starlet");
        starlet.call("avatar/create", "avatars=starlet.png");
        starlet.call("room/start-live", "room_type=live");
        Peer host = Peer.signUp(server, "13914000403", 2, "Partyhost");
        host.call("avatar/create", "avatars=host.png");
        host.call("room/start-live", "room_type=party");
        MainActivity main = AppHost.signUp(server, "13914000402");
        // The popular page at position 1 must list both the live and the party room.
        waitFor("her live on the popular page", () -> indexPageShows(main, 1, "Starlet") && indexPageShows(main, 1, "Partyhost"));

        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Every IndexFragment2 found is switched to position 2 without animation.
            if (tab instanceof IndexFragment2) ((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(2, false);
        }
        waitFor("the party room on the party page", () -> indexPageShows(main, 2, "Partyhost"));
        // The party page lists only rooms started with room_type=party.
        assertFalse(indexPageShows(main, 2, "Starlet"));
    }

    @Test
    public void thePopularPageLoadsItsNextPageAtTheEndAndNothingPastItsLast() throws Exception {
        ApiServer server = AppHost.start();
        // 24 rooms named Anchor0 to Anchor23. The first page shows Anchor0 but not Anchor23, so
        // this list fills from the other end compared with the dating list.
        for (int i = 0; i < 24; i++) {
            Fixtures.openRoom(server, "139140005" + (10 + i), "Anchor" + i, "live");
        }
        MainActivity main = AppHost.signUp(server, "13914000500");
        RecyclerView list = waitFor("the first page", () -> indexPageShows(main, 1, "Anchor0") ? indexList(main, 1) : null);
        assertFalse(listShows(list, "Anchor23"));
        int shown = list.getAdapter().getItemCount();
        AtomicInteger appended = appended(list.getAdapter());

        // Right after opening, with no pull first, scrolling to the end asks for the next page.
        waitFor("the next page", () -> {
            swipeToEnd(list, 1);
            return listShows(list, "Anchor23");
        });
        assertEquals(list.getAdapter().getItemCount() - shown, appended.get());

        // Past the last page the list says there is no more, and scrolling to the end asks for nothing.
        LoadMoreRecyclerView paged = (LoadMoreRecyclerView) list;
        List<String> askedAtTheEnd = new ArrayList<>();
        // Only live_list2 requests queued after the list reported no more data are recorded; those
        // queued before then are ignored.
        RequestQueue.RequestEventListener asks = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("live_list2")
                    && paged.getStatus() == LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA) {
                askedAtTheEnd.add(request.getUrl());
            }
        };
        MySingleton.getInstance().getRequestQueue().addRequestEventListener(asks);
        waitFor("the end of the list", () -> {
            swipeToEnd(list, 1);
            return paged.getStatus() == LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        });
        // Scrolling up and back down brings the list to its end again, which is where another page
        // would be asked for.
        swipeToEnd(list, -1);
        swipeToEnd(list, 1);
        ShadowLooper.idleMainLooper();
        // The listener is removed from the singleton queue before asserting, so it cannot outlive
        // this test.
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(asks);
        // On failure the message lists the URLs asked for after the end.
        assertTrue(askedAtTheEnd.toString(), askedAtTheEnd.isEmpty());
    }

    /** How many of the lives Anchor0 to Anchor(lives - 1) the list shows. */
    private static int livesShown(RecyclerView list, int lives) {
        List<String> shown = new ArrayList<>();
        // Each name is counted once even if several rows show it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            for (int n = 0; n < lives; n++) {
                if (!shown.contains("Anchor" + n) && shows(row.itemView, "Anchor" + n)) shown.add("Anchor" + n);
            }
        }
        return shown.size();
    }

    /** Follows the peers as the user of the app, and opens the index tab's following page. */
    private static void followAndOpen(MainActivity main, List<Peer> friends) {
        AtomicInteger followed = new AtomicInteger();
        for (Peer friend : friends) {
            // The follows are sent through the app's own request queue, so they are made as the
            // signed-in user. Errors are ignored, so a failed follow leaves the count short and
            // waitFor keeps waiting.
            MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserFavCreate("&fuid=" + friend.uid), null,
                    r -> followed.incrementAndGet(), e -> { }));
        }
        waitFor("the follows", () -> followed.get() == friends.size());
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Position 0 of the index pager is the following page that followingList looks for.
            if (tab instanceof IndexFragment2) ((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(0, false);
        }
    }

    /** The list of the index tab's following page, once it has its view. */
    private static RecyclerView followingList(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof IndexFragment2) || !tab.isVisible()) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // Returns the first IndexFavFragment2 with a view, without checking whether it is
                // the page on show.
                if (page instanceof IndexFavFragment2 && page.getView() != null) return page.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    @Test
    public void theFollowingPageOfSomeoneWhoFollowsSixLoadsTheNextRecommendedLivesAtItsEnd() throws Exception {
        ApiServer server = AppHost.start();
        for (int i = 0; i < 26; i++) {
            Fixtures.openRoom(server, "139140007" + (10 + i), "Anchor" + i, "live");
        }
        List<Peer> friends = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            friends.add(Peer.signUp(server, "139140007" + (40 + i), 2, "Friend" + i));
        }
        MainActivity main = AppHost.signUp(server, "13914000700");
        followAndOpen(main, friends);
        RecyclerView list = waitFor("the six and the first recommended lives", () -> {
            RecyclerView rv = followingList(main);
            // Both the last of the six friends and at least one of the 26 recommended lives must
            // be present.
            return rv != null && listShows(rv, "Friend5") && livesShown(rv, 26) > 0 ? rv : null;
        });
        // The first load must hold fewer than all 26 lives, so the rest have to come from paging
        // at the end.
        assertTrue(livesShown(list, 26) < 26);
        int shown = list.getAdapter().getItemCount();
        AtomicInteger appended = appended(list.getAdapter());

        // At the end of the recommended lives the next of them follow.
        waitFor("every live", () -> {
            swipeToEnd(list, 1);
            return livesShown(list, 26) == 26;
        });
        assertEquals(list.getAdapter().getItemCount() - shown, appended.get());
    }

    @Test
    public void theFollowingPageOfSomeoneWhoFollowsMoreThanAPageLoadsTheRestAtItsEnd() throws Exception {
        ApiServer server = AppHost.start();
        List<Peer> friends = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            friends.add(Peer.signUp(server, "139140008" + (10 + i), 2, "Friend" + i));
        }
        MainActivity main = AppHost.signUp(server, "13914000800");
        followAndOpen(main, friends);
        RecyclerView list = waitFor("the first page of them", () -> {
            RecyclerView rv = followingList(main);
            // Exactly 20 of the 21 followed peers on the first page.
            return rv != null && rv.getAdapter().getItemCount() == 20 ? rv : null;
        });
        AtomicInteger appended = appended(list.getAdapter());

        // At the end of the list the last of them follows, told to the list as a row added.
        waitFor("all of them", () -> {
            swipeToEnd(list, 1);
            return list.getAdapter().getItemCount() == 21;
        });
        // The 21st must arrive as a single appended row.
        assertEquals(1, appended.get());
    }

    private static List<IndexPartyEntity> parties(int from, int to) {
        List<IndexPartyEntity> rows = new ArrayList<>();
        // Inclusive range, so parties(1, 20) makes 20 rows named Party1 to Party20. Only the
        // nickname is set on each room.
        for (int i = from; i <= to; i++) {
            LiveList2Model.LiveList2Bean room = new LiveList2Model.LiveList2Bean();
            room.nickname = "Party" + i;
            rows.add(new IndexPartyEntity(room));
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfPartiesShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IndexPartyAdapter adapter = new IndexPartyAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        adapter.refresh(true, parties(1, 20));
        waitFor("the first page", () -> AppHost.viewShowing(list, "Party1"));

        // The false call is expected to add rows 21 to 30 below the first twenty rather than
        // replace them. The check after the swipe needs Party30 showing.
        adapter.refresh(false, parties(21, 30));
        swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "Party30"));
    }
}
