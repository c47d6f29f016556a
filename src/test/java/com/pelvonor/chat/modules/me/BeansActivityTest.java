/*
 * Robolectric tests of the balance pages, where received gifts become money that can be exchanged
 * for coins or withdrawn. Each test signs up a paying fan whose gifts build the signed-in user's
 * balance, then opens the beans row of the me tab. The tests check the balance the ticker shows,
 * the server's rules text, the exchange amounts and refusals, the withdrawal's least amount and
 * its pending state, and that a chosen exchange recipient is kept. Coin counts are read back from
 * the stub server through Fixtures.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeansActivityTest {

    /**
     * Clears all stored preferences after each test, so every sign-up starts from nothing.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
    }

    @Test
    public void theBalancePageShowsWhatAReceivedGiftEarnedAndTheServersRules() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13918000111", 2, "小鹿");
        // 100 coins paid in. After the 52-coin gift the fan keeps 48, which is checked below.
        Fixtures.paidRecharge(server, "13918000111", 100);
        MainActivity main = AppHost.signUp(server, "13918000112");
        // A 52-coin gift, half of which reaches the recipient.
        assertEquals("ok", fan.call("gift-log/create",
                "gift_id=3&number=1&to_uid=" + PreferenceManager.getInstance().getUserId()).getString("status"));

        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.beans)).performClick();
        BeansActivity beans = AppHost.next(main, BeansActivity.class);
        LinearLayout rules = beans.findViewById(R.id.rules_layout);
        // The rules rows are filled from the server's answer, so waiting for them also means the
        // balance has been read.
        waitFor("the rules", () -> rules.getChildCount() > 0);

        // Half of the 52-coin gift, 26, is the recipient's balance.
        assertEquals("26", ((TickerView) beans.findViewById(R.id.tv_money)).getText());
        assertNotNull(textView(rules, "收到的礼物，按礼物价值的50%计入余额"));
        assertNotNull(textView(rules, "余额满50可申请提现，每次提现全部余额"));
        assertEquals(View.VISIBLE, beans.findViewById(R.id.btn_excharge).getVisibility());
        assertEquals(48, Fixtures.coins(server, "13918000111"));

        // The detail list shows each earning as its own row, with the sender's nickname and the
        // gift name.
        click(beans, R.id.tv_pink_right);
        FairyTicketDetailActivity detail = AppHost.next(beans, FairyTicketDetailActivity.class);
        View row = rowShowing(detail, "收到小鹿的礼物「爱心」x1");
        assertEquals("26", ((TextView) row.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void moneyIsExchangedForCoinsAndMoreThanTheBalanceIsRefused() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13918000113", 2, "小雪");
        // 200 coins cover two 52-coin gifts, 104 in all.
        Fixtures.paidRecharge(server, "13918000113", 200);
        MainActivity main = AppHost.signUp(server, "13918000114");
        // Two 52-coin gifts: 52 of money for the recipient.
        assertEquals("ok", fan.call("gift-log/create",
                "gift_id=3&number=2&to_uid=" + PreferenceManager.getInstance().getUserId()).getString("status"));

        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.beans)).performClick();
        BeansActivity beans = AppHost.next(main, BeansActivity.class);
        // Two gifts of 52 give 104, half of which is 52.
        waitFor("the balance", () -> "52".equals(((TickerView) beans.findViewById(R.id.tv_money)).getText()));
        assertEquals(View.VISIBLE, beans.findViewById(R.id.btn_exchange).getVisibility());
        ((CheckBox) beans.findViewById(R.id.rb_agreement)).setChecked(true);
        click(beans, R.id.btn_exchange);
        BeansConversionActivity conversion = AppHost.next(beans, BeansConversionActivity.class);
        GridView amounts = conversion.findViewById(R.id.gridView_recharge);
        waitFor("the amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 4);
        // Position 1 of the four amounts is the one that, as the next checks show, costs 50 of
        // money for 50 coins.
        amounts.performItemClick(null, 1, 1);

        click(conversion, R.id.btn_conversion);
        waitFor("the exchange", () -> conversion.getString(R.string.exchange_suc).equals(AppHost.lastToast()));
        // The recipient had no coins, so all 50 come from this exchange.
        assertEquals(50, Fixtures.coins(server, "13918000114"));
        // The page reads the balance again after the exchange: 52 - 50 = 2.
        waitFor("the balance read again", () -> "2".equals(((TickerView) conversion.findViewById(R.id.tv_money)).getText()));

        click(conversion, R.id.btn_conversion);
        // The same 50 amount against a balance of 2 is refused with the shortfall, 50 - 2 = 48.
        // The coins below stay 50.
        waitFor("the refusal", () -> "余额不足，还差48".equals(AppHost.lastToast()));
        assertEquals(50, Fixtures.coins(server, "13918000114"));
    }

    @Test
    public void theWholeBalanceIsAppliedForFromTheLeastAmountOnAndStaysPending() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13918000115", 2, "小云");
        Fixtures.paidRecharge(server, "13918000115", 200);
        MainActivity main = AppHost.signUp(server, "13918000116");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.beans)).performClick();
        BeansActivity beans = AppHost.next(main, BeansActivity.class);
        LinearLayout rules = beans.findViewById(R.id.rules_layout);
        waitFor("the rules", () -> rules.getChildCount() > 0);
        ((CheckBox) beans.findViewById(R.id.rb_agreement)).setChecked(true);

        click(beans, R.id.btn_excharge);
        // With a balance of 0 the withdraw button only shows a dialog saying there is nothing to
        // withdraw.
        AppHost.dialogItem("暂无可提现的余额");
        // A 52-coin gift earns 26, short of the least amount.
        fan.call("gift-log/create", "gift_id=3&number=1&to_uid=" + me);
        click(beans, R.id.btn_excharge);
        // 50 - 26 = 24 is the shortfall shown.
        AppHost.dialogItem("余额满50才可申请提现，还差24");

        fan.call("gift-log/create", "gift_id=3&number=1&to_uid=" + me);
        click(beans, R.id.btn_excharge);
        // A second gift makes 52, above the least amount of 50, and the whole 52 is applied for.
        AppHost.dialogItem("提现申请已提交（52），等待审核");
        // The rules rows are read again and show the pending withdrawal's amount.
        waitFor("the rules read again", () -> textView(rules, "审核中的提现：52") != null);
        // The applied-for money leaves the balance at once, while the withdrawal waits for review.
        assertEquals("0", ((TickerView) beans.findViewById(R.id.tv_money)).getText());
    }

    @Test
    public void theRecipientChosenForAnExchangeForAnotherStaysOnReopening() throws Exception {
        ApiServer server = AppHost.start();
        Peer friend = Peer.signUp(server, "13918000117", 2, "小桃");
        MainActivity main = AppHost.signUp(server, "13918000118");
        // Opens the friend's profile directly with their uid and follows them, so the friend
        // appears in the exchange's recipient list.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
                new Intent(main, HomepageActivity.class).putExtra("uid", friend.uid)).setup().get();
        waitFor("the profile", () -> home.findViewById(R.id.iv_fav_status).isShown());
        click(home, R.id.iv_fav_status);
        waitFor("the follow", () -> home.getString(R.string.followed).equals(AppHost.lastToast()));

        click(main, R.id.tab_me);
        rowShowing(main, main.getString(R.string.beans)).performClick();
        BeansActivity beans = AppHost.next(main, BeansActivity.class);
        ((CheckBox) beans.findViewById(R.id.rb_agreement)).setChecked(true);
        click(beans, R.id.btn_exchange);
        BeansConversionActivity conversion = AppHost.next(beans, BeansConversionActivity.class);
        click(conversion, R.id.tv_conversion_ta);
        // The recipient list offers the followed user by nickname.
        rowShowing(conversion, "小桃").performClick();
        waitFor("the recipient's card", () -> conversion.findViewById(R.id.to_user_layout).isShown());
        assertEquals("小桃", ((TextView) conversion.findViewById(R.id.tv_nickname)).getText().toString());
        // Closes the first exchange page, so the page opened below is a new one that must restore
        // the recipient on its own.
        conversion.finish();

        click(beans, R.id.btn_exchange);
        BeansConversionActivity again = AppHost.next(beans, BeansConversionActivity.class);
        GridView amounts = again.findViewById(R.id.gridView_recharge);
        // Waits for the new page's own data before choosing exchange-for-another, so the restored
        // recipient is checked after that load.
        waitFor("the page's data", () -> amounts.getAdapter() != null);
        click(again, R.id.tv_conversion_ta);
        assertTrue(again.findViewById(R.id.to_user_layout).isShown());
        assertEquals("小桃", ((TextView) again.findViewById(R.id.tv_nickname)).getText().toString());
    }
}
