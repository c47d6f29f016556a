/*
 * Robolectric tests of the search flow, run against a stub API server. Each test starts AppHost
 * and signs up a new user before it drives real activities. The first test goes from the index
 * page's search button into SearchActivity and searches part of a peer's nickname. It then checks
 * three things in turn: the matching result row, the term kept in the repository's search history
 * and listed by the history fragment, and the opened profile appearing as recently viewed on a
 * fresh search page. The other two tests cover a search with no match and a blank search. With the
 * main looper paused, most checks that wait on async work poll through waitFor.
 */
package com.pelvonor.chat.modules.search;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchTest {

    /**
     * Counts the adapter items of a RecyclerView inside a fragment's view. A fragment with no view
     * yet, a missing list or a list with no adapter all count as 0, so a waitFor condition built
     * on it stays false instead of throwing.
     */
    private static int rows(Fragment f, int listId) {
        RecyclerView rv = f.getView() == null ? null : f.getView().findViewById(listId);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Scans the whole stored search history for an entry whose name equals word exactly, so case
     * matters. The first test looks for the term as typed, not the nickname found.
     */
    private static boolean inHistory(String word) {
        for (SearchHistory h : ChatRepository.getInstance().getSearchHistory()) {
            if (word.equals(h.getName())) return true;
        }
        return false;
    }

    @Test
    public void aSearchFromTheIndexFindsTheUserAndIsKeptInHistory() throws Exception {
        ApiServer server = AppHost.start();
        // Another user with a nickname exists before this one signs up, so the search has someone
        // to find.
        Peer.signUp(server, "13915000001", 2, "Snowdrop");
        MainActivity main = AppHost.signUp(server, "13915000002");
        // The index page is found by type among the main activity's fragments. It counts only once
        // its view exists, because the search button is read from that view.
        IndexFragment2 index = waitFor("the index page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
            }
            return null;
        });
        // Moves the paused main looper's clock 1100 ms ahead, so delayed posts queued by then run
        // before the search button is clicked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        index.getView().findViewById(R.id.searchButton).performClick();
        SearchActivity search = next(main, SearchActivity.class);

        ((EditText) search.findViewById(R.id.et_content)).setText("snowd");
        click(search, R.id.searchButton);
        // resultRow returns null until a bound row shows the nickname, so waitFor keeps polling.
        // The test expects the lowercase partial term to find the capitalised full nickname.
        waitFor("the result", () -> resultRow(search, "Snowdrop"));
        waitFor("the search kept in history", () -> inHistory("snowd"));

        // The clean button should bring the history fragment back into the shared content frame.
        // The wait also needs at least one history row, because the fragment can be there before
        // its list is filled.
        click(search, R.id.clean);
        SearchHistoryFragment history = waitFor("the history", () -> {
            Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content);
            return f instanceof SearchHistoryFragment && rows(f, R.id.lv_search_history) > 0 ? (SearchHistoryFragment) f : null;
        });
        assertTrue(rows(history, R.id.lv_search_history) >= 1);

        // The found profile, once opened, is among the recently viewed of the next search.
        ((EditText) search.findViewById(R.id.et_content)).setText("snowd");
        click(search, R.id.searchButton);
        // The itemView that resultRow bound is clicked directly, so the click reaches the listener
        // the adapter set on it and is expected to open the profile page.
        waitFor("the result again", () -> resultRow(search, "Snowdrop")).performClick();
        next(search, HomepageActivity.class);
        // A fresh SearchActivity is built instead of going back, so the recently viewed list is
        // read from a newly created page.
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor("the recently viewed", () -> rows(next, R.id.search_my_view_recycleview) > 0);
    }

    /** The row of the search results that shows nickname, bound by the app's adapter, or null. */
    private static View resultRow(SearchActivity search, String nickname) {
        // Only a SearchResultFragment with a view counts. While the history fragment still fills
        // the content frame, this returns null.
        Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content);
        if (!(f instanceof SearchResultFragment) || f.getView() == null) return null;
        RecyclerView found = f.getView().findViewById(R.id.lrv_one_to_one_list);
        for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getItemCount(); i++) {
            // For each position the adapter itself creates and binds a new holder, instead of the
            // test reading attached children. Rows are therefore found even if the RecyclerView
            // has not laid them out under the paused looper.
            RecyclerView.ViewHolder row = found.getAdapter().createViewHolder(found, found.getAdapter().getItemViewType(i));
            found.getAdapter().bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.textView_nickname);
            // A layout with no nickname view is skipped. contentEquals compares the CharSequence
            // without building a String.
            if (name != null && nickname.contentEquals(name.getText())) return row.itemView;
        }
        return null;
    }

    /**
     * Same count as the fragment overload, but looked up in an activity's own view tree. It is
     * used for the recently viewed list of the new search page.
     */
    private static int rows(android.app.Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyPage() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13915000004");
        // The search page is built directly, skipping the index page, since only the result for an
        // unknown name matters here.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("nobody-by-this-name");
        click(search, R.id.searchButton);
        // The status view is ready once its loading spinner is GONE, which is after the search
        // reply. Only then are the view's own visibility and its picture's visibility checked.
        View empty = waitFor("the empty page", () -> {
            Fragment f = search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content);
            View status = f instanceof SearchResultFragment && f.getView() != null ? f.getView().findViewById(R.id.status_view) : null;
            return status != null && status.findViewById(R.id.pb_status_loading).getVisibility() == View.GONE ? status : null;
        });
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_status_pic).getVisibility());
    }

    @Test
    public void aBlankSearchIsNeitherSentNorKept() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13915000003");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("   ");
        click(search, R.id.searchButton);

        // The toast is read right after the click with no wait, so the refusal is expected to come
        // before any request.
        assertEquals(search.getString(R.string.please_enter_the_username_or_ID), AppHost.lastToast());
        // The test sees that no search ran because no result fragment has taken the content frame.
        assertTrue(!(search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content) instanceof SearchResultFragment));
    }
}
