/*
 * Tests the noble-rank screen's prices, payment and my-noble dialog against the stub server. open
 * starts the screen from MainActivity with the upgrade extra, and keeps the app's request queue
 * stopped until the screen is built and laid out at 1080 by 1920. Each test then waits for the
 * prices that the loaded page fills in. Fixtures seeds the server: paidNoble records a held rank,
 * and unpaidOrders counts orders left open by a payment that did not go through. logOut runs after
 * each test, clearing stored preferences and closing the MqttReceiver instance.
 */
package com.pelvonor.chat.modules.noble;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.android.volley.RequestQueue;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NobleActivityTest {

    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
        MqttReceiver.getInstance().close();
    }

    /**
     * Reads a TextView's text by id on the given screen; the view is cast and read with no null
     * check, so it must be present.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the noble screen as the private photo's pay prompt and the no-coin dialog open it. Its
     * pager loads the shown page's data only once it has been laid out, which a device does within
     * a frame of showing it: here the app's requests wait until the screen is shown and laid out,
     * so that the in-process server's answer cannot come first.
     */
    private static NobleActivity open(MainActivity main) {
        Intent intent = new Intent(main, NobleActivity.class);
        intent.putExtra(NobleActivity.UPGRADE_NOBILITY_ITEM, true);
        main.startActivity(intent);
        // The started intent, with its extra, is taken from the shadow so the screen is built from
        // exactly what main sent.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        RequestQueue queue = MySingleton.getInstance().getRequestQueue();
        // Stopping the queue holds back the requests the screen makes while it is created and laid
        // out; finally restarts it even if building throws, so the rest of the run is not left
        // with a stopped queue.
        queue.stop();
        NobleActivity noble;
        try {
            noble = Robolectric.buildActivity(NobleActivity.class, started).setup().get();
            View decor = noble.getWindow().getDecorView();
            // Measuring and laying out the window by hand at 1080 by 1920 does what a device's
            // first frame would, and it lets the pager load its shown page.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        } finally {
            queue.start();
        }
        return noble;
    }

    @Test
    public void theRanksShowTheirPricesAndARankPaidThroughAlipayStaysUnpaid() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13917200001");
        NobleActivity noble = open(main);
        // With no rank held, the lowest rank's page comes first.
        waitFor("the prices", () -> "￥30购买".equals(text(noble, R.id.tv_price_1)));
        assertEquals("剑士", noble.mTabLayout.getTabAt(noble.mTabLayout.getSelectedTabPosition()).getText().toString());
        assertEquals("3个月", text(noble, R.id.tv_time_2));
        assertEquals("￥81购买", text(noble, R.id.tv_price_2));
        assertEquals("￥288购买", text(noble, R.id.tv_price_3));
        // The my-noble link stays gone while no rank is held.
        assertEquals(View.GONE, noble.findViewById(R.id.tv_pink_right).getVisibility());

        // The third price row opens the pay sheet, whose grid must offer two pay types.
        click(noble, R.id.cl_price_3);
        Dialog pay = waitFor("the pay sheet", ShadowDialog::getLatestDialog);
        GridView types = pay.findViewById(R.id.gv_open_vip_type);
        assertEquals(2, types.getAdapter().getCount());
        // The item at position 1, the second pay type, is picked with no view passed.
        types.performItemClick(null, 1, 1);
        pay.findViewById(R.id.tv_ok_to_pay).performClick();
        // The sheet closes as soon as pay is pressed, before any answer, so the toast awaited next
        // comes from the payment's result.
        assertFalse(pay.isShowing());
        waitFor("the payment's answer", () -> noble.getString(R.string.pay_fail).equals(AppHost.lastToast()));
        // One unpaid order on the server shows that the order was created even though the payment
        // failed.
        assertEquals(1, Fixtures.unpaidOrders(server, "13917200001"));
        // No payment reaches this machine: no rank is held, and "my noble" stays hidden.
        noble.initData();
        waitFor("the screen reloaded", () -> noble.mNobleTabsBeans != null);
        assertEquals(View.GONE, noble.findViewById(R.id.tv_pink_right).getVisibility());
    }

    @Test
    public void aHeldRankOpensOnItsPageAndMyNobleShowsItsEndAndRenews() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13917200011");
        // paidNoble records a paid rank on the server before the screen opens, so the screen
        // starts on that rank's page with the my-noble link shown.
        Fixtures.paidNoble(server, "13917200011", 3, 1);
        NobleActivity noble = open(main);
        waitFor("the rank's prices", () -> "￥128购买".equals(text(noble, R.id.tv_price_1)));
        assertEquals("领主", noble.mTabLayout.getTabAt(noble.mTabLayout.getSelectedTabPosition()).getText().toString());
        assertEquals(View.VISIBLE, noble.findViewById(R.id.tv_pink_right).getVisibility());

        // Selecting tab 0 loads that rank's page, whose first price row reads ￥2888; the link is
        // then tapped from this other page.
        noble.mTabLayout.getTabAt(0).select();
        waitFor("the top rank's prices", () -> "￥2888购买".equals(text(noble, R.id.tv_price_1)));
        click(noble, R.id.tv_pink_right);
        Dialog mine = waitFor("my noble", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_renew) != null ? d : null;
        });
        // The expected end is now plus 30 days, in yyyy-MM-dd form followed by 到期; 30L keeps the
        // product long, since 30 * 24 * 3600 * 1000 = 2,592,000,000 would overflow an int.
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)) + "到期";
        assertEquals(end, ((TextView) mine.findViewById(R.id.tv_timeout)).getText().toString());
        // Renew closes the dialog and brings back the held rank's page, seen by its first price
        // row returning to ￥128.
        mine.findViewById(R.id.tv_renew).performClick();
        assertFalse(mine.isShowing());
        waitFor("the rank's page again", () -> "￥128购买".equals(text(noble, R.id.tv_price_1)));
    }
}
