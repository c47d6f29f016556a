/*
 * Tests of the recharge screen, reached from the main screen's pay banner. They cover which pager
 * pages it offers before and after a paid recharge, a gift bag purchase whose payment fails, and
 * the customer service chat. Each test signs up a fresh user on a stub server, and the stored
 * preferences are cleared afterwards so the next test starts signed out.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.robinhood.ticker.TickerView;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RechargeActivityTest {

    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
    }

    private static RechargeActivity openRecharge(MainActivity main) {
        // The pay banner's action opens the recharge screen.
        RechargeActivity page = AppHost.openByBanner(main, "pay", RechargeActivity.class);
        ViewPager pager = page.findViewById(R.id.viewpager_charge_and_openVip);
        // Waits until the pager has an adapter, so callers can read page counts and titles right
        // away.
        waitFor("the pages", () -> pager.getAdapter() != null);
        return page;
    }

    @Test
    public void aNewUsersGiftBagPaidThroughAlipayStaysUnpaid() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000151");
        RechargeActivity page = openRecharge(main);
        ViewPager pager = page.findViewById(R.id.viewpager_charge_and_openVip);
        // A user who never recharged gets three pages, with the gift bag second.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("礼包", pager.getAdapter().getPageTitle(1));
        // The balance ticker shows 0 for a user who never recharged.
        waitFor("the balance", () -> "0".equals(((TickerView) page.findViewById(R.id.tv_money)).getText()));

        pager.setCurrentItem(1);
        // Idling lets the pager settle on the gift page before its rows are searched.
        ShadowLooper.idleMainLooper();
        TextView buy = rowShowing(page, "6元首充礼包").findViewById(R.id.tv_buy);
        assertEquals("￥6购买", buy.getText().toString());
        buy.performClick();
        Dialog pay = waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayDialog
                ? ShadowDialog.getLatestDialog() : null);
        GridView types = pay.findViewById(R.id.gv_open_vip_type);
        frame(page);
        assertEquals(2, types.getAdapter().getCount());
        // Selects the second of the two pay types, at position 1.
        types.performItemClick(null, 1, 1);
        pay.findViewById(R.id.tv_ok_to_pay).performClick();
        // The dialog closes as soon as payment starts, before any answer arrives.
        assertFalse(pay.isShowing());
        waitFor("the payment's answer", () -> page.getString(R.string.pay_fail).equals(AppHost.lastToast()));
        // The order exists but stays unpaid, and no coins are credited.
        assertEquals(1, Fixtures.unpaidOrders(server, "13918000151"));
        assertEquals(0, Fixtures.coins(server, "13918000151"));
    }

    @Test
    public void afterAPaidRechargeTheGiftBagIsNoLongerOffered() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000152");
        Fixtures.paidRecharge(server, "13918000152", 60);
        RechargeActivity page = openRecharge(main);
        ViewPager pager = page.findViewById(R.id.viewpager_charge_and_openVip);
        // After a paid recharge of 60, the gift page is gone: there are two pages, and the second
        // has another title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("升级公会长", pager.getAdapter().getPageTitle(1));
        waitFor("the balance", () -> "60".equals(((TickerView) page.findViewById(R.id.tv_money)).getText()));
    }

    @Test
    public void contactingTheServiceOpensAChatWithTheServersServiceAccount() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000153");
        RechargeActivity page = openRecharge(main);
        View contact = AppHost.viewShowing(page.getWindow().getDecorView(), "联系客服");
        // The contact view must lie wholly inside the window before AppHost.tap.
        waitFor("联系客服 whole in the window", () -> AppHost.wholeInWindow(contact));
        AppHost.tap(contact);
        ChatActivity chat = AppHost.next(page, ChatActivity.class);
        // The chat that opens is titled as the official service account.
        assertEquals("官方客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_input)).setText("充值没到账");
        click(chat, R.id.tv_send);
        // The sent text has to arrive at the server's staff account for this user.
        waitFor("the text at the service account", () -> Fixtures.textsToStaff(server, "13918000153").contains("充值没到账"));
    }
}
