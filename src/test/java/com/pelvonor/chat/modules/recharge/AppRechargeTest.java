/*
 * Exercises AppRechargeActivity under Robolectric against a stub API server. Each test signs a
 * user up, reaches the page through the me tab's diamond row with openRecharge, and then either
 * pays or turns the phone. No payment app answers in this environment, so a payment that starts
 * ends in the pay_fail toast, while the server keeps the order unpaid and the balance unchanged.
 * Tests read those results through Fixtures and the last toast. logOut clears the saved
 * preferences after each test so no user carries over.
 */
package com.pelvonor.chat.modules.recharge;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.row;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRechargeTest {

    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
    }

    /**
     * The page counts as open only once btnPay is visible, which means waiting for the coin
     * packages to load.
     */
    private static AppRechargeActivity openRecharge(MainActivity main) {
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.diamond)).performClick();
        AppRechargeActivity page = AppHost.next(main, AppRechargeActivity.class);
        waitFor("the coin packages", () -> page.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void anAlipayRechargeMakesAnOrderThatStaysUnpaidAndLeavesTheCoins() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000101");
        AppRechargeActivity page = openRecharge(main);
        // Picks the 支付宝 row instead of the default method, then ticks the agreement box as a user
        // would before paying.
        rowShowing(page, "支付宝").performClick();
        ((CheckBox) page.findViewById(R.id.cbAgreement)).setChecked(true);

        click(page, R.id.btnPay);
        waitFor("the payment's answer", () -> page.getString(R.string.pay_fail).equals(AppHost.lastToast()));
        // One order was made and none was paid: the server took the request, but no coins were
        // added.
        assertEquals(1, Fixtures.unpaidOrders(server, "13918000101"));
        assertEquals(0, Fixtures.coins(server, "13918000101"));
        frame(page);
        // After a frame is drawn, the balance ticker still reads 0.
        assertEquals("0", ((com.robinhood.ticker.TickerView) page.findViewById(R.id.tvMoney)).getText());
    }

    @Test
    public void theDefaultWechatPayStopsWhereWechatIsMissingAndAFriendMustBeChosen() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000102");
        AppRechargeActivity page = openRecharge(main);
        ((CheckBox) page.findViewById(R.id.cbAgreement)).setChecked(true);

        // With the default method, the page checks for WeChat first. It is not installed here, so
        // the install_wechat toast stops the payment before any order is made.
        click(page, R.id.btnPay);
        waitFor("the WeChat check", () -> page.getString(R.string.install_wechat).equals(AppHost.lastToast()));

        // Switching to recharge-for-a-friend with nobody chosen makes the next pay tap stop with
        // select_someone_to_recharge.
        click(page, R.id.tvRechargeFriend);
        frame(page);
        // The pay button drops taps within 1.5 s (of the wall clock) of the last one.
        Thread.sleep(1500);
        click(page, R.id.btnPay);
        waitFor("the missing friend", () -> page.getString(R.string.select_someone_to_recharge).equals(AppHost.lastToast()));
        // Neither stop reached the server, so no order exists.
        assertEquals(0, Fixtures.unpaidOrders(server, "13918000102"));
    }

    @Test
    public void aRechargeForAFollowedFriendMakesTheirOrderWhichStaysUnpaid() throws Exception {
        ApiServer server = AppHost.start();
        Peer friend = Peer.signUp(server, "13918000103", 2, "小青");
        MainActivity main = AppHost.signUp(server, "13918000104");
        // The friend is followed as the profile page's follow button does it.
        AtomicBoolean followed = new AtomicBoolean();
        // Sends the follow through the app's own request queue and waits for its answer, so the
        // friend is already on the followed list when the page loads it.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserFavCreate("&fuid=" + friend.uid), null,
                response -> followed.set(true), error -> { }));
        waitFor("the follow", followed::get);
        // Taken now so that the end of the test can show the friend's balance did not move.
        long friendsCoins = Fixtures.coins(server, "13918000103");
        AppRechargeActivity page = openRecharge(main);

        click(page, R.id.tvRechargeFriend);
        ViewGroup pages = page.findViewById(R.id.viewPager);
        // The friend's list is on whichever child of the pager shows 小青. Each poll draws a frame
        // first so that newly bound rows can appear.
        View friendPage = waitFor("the followed friend", () -> {
            frame(page);
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (textView(pages.getChildAt(i), "小青") != null) return pages.getChildAt(i);
            }
            return null;
        });
        // Tapping the friend's row shows clPayToUser, and the friend's pay methods are found
        // inside it.
        row(textView(friendPage, "小青")).performClick();
        frame(page);
        assertEquals(View.VISIBLE, friendPage.findViewById(R.id.clPayToUser).getVisibility());
        waitFor("the friend's pay methods", () -> {
            frame(page);
            TextView alipay = textView(friendPage, "支付宝");
            return alipay == null ? null : row(alipay);
        }).performClick();
        ((CheckBox) page.findViewById(R.id.cbAgreement)).setChecked(true);
        // The pay button drops taps within 1.5 s (of the wall clock) of the last one.
        Thread.sleep(1500);
        click(page, R.id.btnPay);
        waitFor("the payment's answer", () -> page.getString(R.string.pay_fail).equals(AppHost.lastToast()));
        // The unpaid order belongs to the friend, not the payer, and neither balance changed.
        assertEquals(1, Fixtures.unpaidOrdersFor(server, "13918000103"));
        assertEquals(friendsCoins, Fixtures.coins(server, "13918000103"));
        assertEquals(0, Fixtures.coins(server, "13918000104"));
    }

    @Test
    public void turningThePhoneOnTheRechargePageKeepsOnePage() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000105");
        AppRechargeActivity page = openRecharge(main);

        // A turn of the phone builds the screen again from its saved state.
        page.recreate();
        // The rebuilt page is the last entry of activityList once that entry is an
        // AppRechargeActivity other than the old instance.
        AppRechargeActivity turned = waitFor("the page built again", () -> {
            Activity last = MyApplication.activityList.get(MyApplication.activityList.size() - 1);
            return last instanceof AppRechargeActivity && last != page ? (AppRechargeActivity) last : null;
        });
        waitFor("the coin packages", () -> turned.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE);
        // One recharge page fills the screen, with no second one laid over it.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.flContainer)).getChildCount());
    }
}
