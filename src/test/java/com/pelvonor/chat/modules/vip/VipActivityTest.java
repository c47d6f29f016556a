/*
 * Checks the invite screen, VipActivity, in two ways. Its rules button must open a dialog whose
 * WebView loads a page on ApiUtils.getHost(). Its VipDetailsAdapter must add a second page of rows
 * below the first. The list test feeds rows made by details into a fixed-size RecyclerView from
 * ApprenticeActivityTest, then swipes to find the last row.
 */
package com.pelvonor.chat.modules.vip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.vip.adapter.VipDetailsAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/** The invite screen (the me page's 1009 entry): its rules and its details list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VipActivityTest {

    @Test
    public void theRulesOpenOnTheAppsServer() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919700001");
        VipActivity page = Robolectric.buildActivity(VipActivity.class).setup().get();
        AppHost.click(page, R.id.iv_right_more);

        // The most recent dialog is the one the tap opened, and its webview's last URL must begin
        // with the API host.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(ApiUtils.getHost()));
    }

    /**
     * Builds one row per number, bounds inclusive: details(21, 30) gives ten rows whose labels end
     * in 21 to 30. If from is greater than to, the list is empty.
     */
    private static List<InviterLog> details(int from, int to) {
        List<InviterLog> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            InviterLog log = new InviterLog();
            log.setType_text("明细" + i);
            rows.add(log);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfDetailsShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipDetailsAdapter adapter = new VipDetailsAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, details(1, 20));
        // viewShowing gives null until the labelled row is on screen, so this waits for the first
        // page to be laid out.
        AppHost.waitFor("the first page", () -> AppHost.viewShowing(list, "明细1"));

        // Labels 21 to 30 come only from this call, so finding row 30 proves the rows were added
        // after page one, not swapped in for it.
        adapter.refresh(false, details(21, 30));
        // A RecyclerView holds views only for rows in sight, so the test scrolls to the end before
        // it looks for the last row.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "明细30"));
    }
}
