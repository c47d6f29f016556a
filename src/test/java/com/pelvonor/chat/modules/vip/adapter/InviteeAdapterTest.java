/*
 * Checks that InviteeAdapter, fed page after page, shows a second page of invitees below the
 * first. Rows come from invitees, go into a fixed-size RecyclerView from ApprenticeActivityTest,
 * and the list is scrolled to its end to find the last one.
 */
package com.pelvonor.chat.modules.vip.adapter;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The invitees list (InviteeFragment's), page after page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InviteeAdapterTest {

    /**
     * Bounds are inclusive. invitees(1, 20) gives twenty users with uids 900001 to 900020, each
     * nickname ending in its number.
     */
    private static List<User> invitees(int from, int to) {
        List<User> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("受邀" + i);
            // Each user carries its own empty InviterData, so no row has a null inviter_data.
            user.setInviter_data(new InviterData());
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfInviteesShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InviteeAdapter adapter = new InviteeAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        adapter.refresh(true, invitees(1, 20));
        // Waits until the first invitee is on screen before the second page is added.
        AppHost.waitFor("the first page", () -> AppHost.viewShowing(list, "受邀1"));

        // Only this page has invitee 30, so seeing it shows the page was added below the first.
        adapter.refresh(false, invitees(21, 30));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "受邀30"));
    }
}
