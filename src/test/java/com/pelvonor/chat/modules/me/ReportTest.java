/*
 * Drives a user report end to end under Robolectric against a stub API server. A peer signs up and
 * posts, then the test user signs up, opens the peer's homepage from that post in the moments tab
 * and picks report from the more menu. The report page keeps its submit button disabled until a
 * screenshot is added. The test therefore writes a small PNG into the cache directory and answers
 * the page's picker intent with the file's URI. Sending counts as done when the page is finishing
 * and the success string is the last toast.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.peerPosts;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import stubserver.Peer;

/**
 * In PAUSED looper mode, work posted to the main looper runs only when the looper is idled, so
 * each asynchronous UI step is awaited with waitFor rather than asserted straight after a click.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportTest {

    @After
    public void logOut() {
        // Clearing the token and user id after each test leaves the next one signed out.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void aUserIsReportedFromTheirHomepageWithAScreenshot() throws Exception {
        ApiServer server = AppHost.start();
        Peer author = Peer.signUp(server, "13919000021", 2, "晓月");
        peerPosts(author, "广告请加我");
        MainActivity main = AppHost.signUp(server, "13919000022");
        click(main, R.id.tab_moments);
        rowShowing(main, "广告请加我").findViewById(R.id.tv_name).performClick();
        HomepageActivity page = AppHost.next(main, HomepageActivity.class);
        // The favourite icon being shown is the sign that the profile has loaded, so the more menu
        // is only opened after it appears.
        waitFor("the profile", () -> page.findViewById(R.id.iv_fav_status).isShown());
        click(page, R.id.iv_right_more);
        Dialog sheet = waitFor("the more menu", ShadowDialog::getLatestDialog);
        textView(sheet.getWindow().getDecorView(), page.getString(R.string.report)).performClick();
        ReportActivity report = AppHost.next(page, ReportActivity.class);
        waitFor("the reasons", () -> report.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);

        ((EditText) report.findViewById(R.id.et_others)).setText("发广告骚扰");
        // Without a screenshot the report cannot be sent.
        assertFalse(report.findViewById(R.id.tv_submit).isEnabled());

        File shot = new File(report.getCacheDir(), "report1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 12 by 12 ARGB bitmap compressed to PNG gives a small, well-formed image file to
            // hand over as the screenshot; what it shows does not matter.
            Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page is framed before the photo grid is read, so that the grid's first cell exists
        // as a child view to click.
        frame(report);
        GridView grid = report.findViewById(R.id.gridView_report_photo);
        grid.getChildAt(0).performClick();
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(report).getNextStartedActivity());
        // The picker's own intent is answered with RESULT_OK and a file URI as its data, so the
        // page takes that file as the chosen screenshot.
        Shadows.shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        waitFor("the screenshot added", () -> report.findViewById(R.id.tv_submit).isEnabled());

        click(report, R.id.tv_submit);
        waitFor("the report sent", report::isFinishing);
        assertTrue(report.getString(R.string.succeed).equals(AppHost.lastToast()));
    }
}
