/*
 * Tests the mass-texting screen, which sends one text to the new users it lists, and its adapter's
 * paging and select-all. The first two tests run the screen against the stub server with peers
 * signed up beforehand, so those peers appear as new users. The first checks that each peer
 * receives the text, and the second that sending with nothing picked only shows a toast. The last
 * two build the adapter on a bare FragmentActivity and feed it rows from newUsers, so paging and
 * selection are checked without the server's list.
 */
package com.pelvonor.chat.modules.new_user;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.new_user.adapter.MassTextingAdapter;
import com.pelvonor.chat.modules.new_user.model.NewUserModel;
import com.pelvonor.chat.modules.room.widgets.MassTextingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MassTextingActivityTest {

    @Test
    public void aTextGoesToEveryNewUserSelected() throws Exception {
        ApiServer server = AppHost.start();
        // Both peers sign up before the user logged in, with the same arguments apart from number
        // and name, so they are on hand when the new-user list loads.
        Peer ann = Peer.signUp(server, "13900001331", 2, "Ann");
        Peer bea = Peer.signUp(server, "13900001332", 2, "Bea");
        // The user signing up last is the one logged in, and the MainActivity returned is where
        // the flow starts.
        MainActivity main = AppHost.signUp(server, "13900001333");

        click(main, R.id.tab_dating);
        // The dating tab's fragment is looked up by its tag; it or its view may still be missing
        // right after the click, so null is returned until the button can be found.
        View button = waitFor("the dating tab", () -> {
            Fragment dating = main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
            return dating == null || dating.getView() == null ? null : dating.getView().findViewById(R.id.massTextingButton);
        });
        button.performClick();
        // next takes the mass-texting screen as the one main started, so it is reached the way a
        // user reaches it.
        MassTextingActivity mass = next(main, MassTextingActivity.class);
        waitFor("the new users", () -> ((ViewGroup) mass.findViewById(R.id.lrv_one_to_one_list)).getChildCount() > 0);
        // The checkbox is clicked once before sending; both peers receiving the text below shows
        // that it picked each of them.
        click(mass, R.id.cb_mass_message);
        click(mass, R.id.btn_send);
        // The latest dialog is taken at once, with no wait, as the text dialog the send button
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("hello new friends");
        dialog.findViewById(R.id.tv_send).performClick();

        // The screen finishing after the send is awaited first; only then are the toast and each
        // peer's received message checked.
        waitFor("the screen to close", mass::isFinishing);
        assertEquals(mass.getString(R.string.mass_texting_suc), AppHost.lastToast());
        // heard("text") gives what the peer received as a text message; its data.content must
        // match the text typed, for each peer.
        assertEquals("hello new friends", ann.heard("text").getJSONObject("data").getString("content"));
        assertEquals("hello new friends", bea.heard("text").getJSONObject("data").getString("content"));
    }

    @Test
    public void nothingIsSentWithNoUserSelected() throws Exception {
        ApiServer server = AppHost.start();
        // A peer is signed up so the list has a row, though none is ticked.
        Peer.signUp(server, "13900001334", 2, "Cai");
        AppHost.signUp(server, "13900001335");
        MassTextingActivity mass = Robolectric.buildActivity(MassTextingActivity.class).setup().get();
        // The checkbox being shown marks the list as loaded before the send button is pressed.
        waitFor("the new users", () -> mass.findViewById(R.id.cb_mass_message).isShown());
        click(mass, R.id.btn_send);

        // With no row picked, the screen only shows a toast: no text dialog opens and the screen
        // stays open, so nothing can be sent.
        assertEquals(mass.getString(R.string.no_selected_user), AppHost.lastToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MassTextingDialog);
        assertFalse(mass.isFinishing());
    }

    /**
     * Builds rows for i from 'from' to 'to' inclusive, with uid 900000 + i and nickname 新人
     * followed by i; newUsers(1, 20) gives 20 rows with uids 900001 to 900020, and newUsers(21,
     * 30) gives 10.
     */
    private static List<NewUserModel.NewUserBean> newUsers(int from, int to) {
        List<NewUserModel.NewUserBean> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            NewUserModel.NewUserBean user = new NewUserModel.NewUserBean();
            user.setUid(String.valueOf(900000 + i));
            user.setNickname("新人" + i);
            user.setGender("2");
            user.setAge("20");
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfNewUsersShowsBelowTheFirst() throws Exception {
        AppHost.start();
        // A plain FragmentActivity hosts the adapter, so no server list feeds it; only the rows
        // passed to refresh appear.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MassTextingAdapter adapter = new MassTextingAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, newUsers(1, 20));
        // Row 1 being shown confirms the first page was laid out before the next page is added.
        waitFor("the first page", () -> AppHost.viewShowing(list, "新人1"));

        // refresh(false, ...) passes the later page; the check below expects its rows after the
        // first page's, not in place of them.
        adapter.refresh(false, newUsers(21, 30));
        // Row 30 is sought only after swiping to the end of the list, so finding it shows that the
        // new page was appended below row 20.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "新人30"));
    }

    @Test
    public void selectAllPicksTheRowsOutOfSightToo() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MassTextingAdapter adapter = new MassTextingAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        adapter.refresh(true, newUsers(1, 20));
        waitFor("the first page", () -> AppHost.viewShowing(list, "新人1"));

        // As the select-all box does (MassTextingFragment.clickAllMassView).
        adapter.setMassAllViewState(true);
        adapter.notifyDataSetChanged();
        // No pending layout means the redraw has run; the count of 20 includes rows out of sight,
        // so selection is kept for every row, not only those on screen.
        waitFor("the rows redrawn", () -> !list.isLayoutRequested());
        assertEquals(20, adapter.getSelectedItems().size());

        // A next page loaded while all are picked joins the picks as well.
        adapter.refresh(false, newUsers(21, 30));
        // The count goes from 20 to 30 with no notify or wait between refresh and the check, so
        // the ten appended rows are picked as they are added.
        assertEquals(30, adapter.getSelectedItems().size());
    }
}
