/*
 * Tests coin transfers to a chat partner under Robolectric against a stub server. openTransfer
 * opens a chat with the peer, takes the transfer action from its more panel and waits until the
 * balance line has loaded. The first test sends 40 coins with a fee of 2: 42 leave the sender, 40
 * reach the peer, and the peer hears a text message carrying the amount. The second checks that an
 * empty amount is refused with a toast and that an amount above the balance offers a recharge with
 * no coins moved. The last pays a recharge from that offer and sees the new balance shown.
 */
package com.pelvonor.chat.modules.me.transfer;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransferActivityTest {

    @After
    public void logOut() {
        // Clearing every preference after each test leaves the next one signed out.
        PreferenceManager.getInstance().clear();
    }

    private static TransferActivity openTransfer(MainActivity main, Peer to, String name) {
        ChatActivity.navToChat(main, String.valueOf(to.uid), name, "");
        ChatActivity page = AppHost.next(main, ChatActivity.class);
        click(page, R.id.tv_more);
        click(page, R.id.tv_action_transfer);
        TransferActivity transfer = AppHost.next(page, TransferActivity.class);
        // The wait ends once the balance line takes its ": n" form, the text the tests' balance
        // checks compare against.
        waitFor("the balance", () -> ((TextView) transfer.findViewById(R.id.tv_my_diamond)).getText().toString().startsWith(": "));
        return transfer;
    }

    @Test
    public void coinsAreTransferredWithTheFeeAndTheTransferOpensTheChat() throws Exception {
        ApiServer server = AppHost.start();
        Peer friend = Peer.signUp(server, "13918000121", 2, "阿紫");
        MainActivity main = AppHost.signUp(server, "13918000122");
        Fixtures.paidRecharge(server, "13918000122", 100);
        TransferActivity transfer = openTransfer(main, friend, "阿紫");
        // A recharge of 100 shows as ": 100" once the page reads the balance.
        assertEquals(": 100", ((TextView) transfer.findViewById(R.id.tv_my_diamond)).getText().toString());

        ((EditText) transfer.findViewById(R.id.et_input)).setText("40");
        click(transfer, R.id.tv_transfer);
        Dialog confirm = waitFor("the transfer's fee", () -> ShadowDialog.getLatestDialog() instanceof TransferDialog
                ? ShadowDialog.getLatestDialog() : null);
        // For 40 coins the dialog shows a cost of 2 and a total of 42; the balance is still 100,
        // so nothing moves until the transfer is confirmed.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_cost)).getText().toString().endsWith(" 2"));
        assertTrue(((TextView) confirm.findViewById(R.id.tv_amount)).getText().toString().endsWith(" 42"));
        assertEquals(100, Fixtures.coins(server, "13918000122"));

        confirm.findViewById(R.id.tv_transfer).performClick();
        AppHost.next(transfer, ChatActivity.class);
        // 100 minus 42 leaves 58 with the sender, while the peer gets the 40 without the fee.
        assertEquals(58, Fixtures.coins(server, "13918000122"));
        assertEquals(40, Fixtures.coins(server, "13918000121"));
        // The message the peer heard carries the amount sent, 40, not the 42 taken with the fee.
        JSONObject heard = friend.heard("text");
        assertEquals("40", heard.getJSONObject("data").getString("transfer_money"));
    }

    @Test
    public void anEmptyAmountIsAskedForAndTooManyCoinsOfferARecharge() throws Exception {
        ApiServer server = AppHost.start();
        Peer friend = Peer.signUp(server, "13918000123", 2, "青青");
        MainActivity main = AppHost.signUp(server, "13918000124");
        TransferActivity transfer = openTransfer(main, friend, "青青");

        click(transfer, R.id.tv_transfer);
        // An empty field is refused with this toast before any request is made.
        assertEquals(transfer.getString(R.string.your_should_input_the_amount), AppHost.lastToast());

        ((EditText) transfer.findViewById(R.id.et_input)).setText("5");
        // With no recharge the balance is 0, so 5 coins exceed it and a recharge is offered;
        // neither side's coins change.
        click(transfer, R.id.tv_transfer);
        waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals(0, Fixtures.coins(server, "13918000124"));
        assertEquals(0, Fixtures.coins(server, "13918000123"));
    }

    @Test
    public void aRechargePaidFromTheOfferShowsTheNewBalance() throws Exception {
        ApiServer server = AppHost.start();
        Peer friend = Peer.signUp(server, "13918000125", 2, "小雨");
        MainActivity main = AppHost.signUp(server, "13918000126");
        TransferActivity transfer = openTransfer(main, friend, "小雨");
        ((EditText) transfer.findViewById(R.id.et_input)).setText("5");
        click(transfer, R.id.tv_transfer);
        // Only a bottom sheet that is showing is taken, so an earlier dialog on record is not
        // used.
        Dialog offer = waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        // The Alipay item's parent view is tapped, not the label itself.
        AppHost.tap((View) AppHost.dialogItem("支付宝").getParent());
        ((CheckBox) offer.findViewById(R.id.cb_agreement)).setChecked(true);

        // Alipay answers paid, and the server has the coins its notice brings.
        PayTask.setResultStatus("9000");
        try {
            // The coins are put on the server before paying, so that once Alipay answers paid, the
            // page finds the new balance of 60 there.
            Fixtures.paidRecharge(server, "13918000126", 60);
            AppHost.tap(offer.findViewById(R.id.textView_ok));
            waitFor("the new balance", () -> ": 60".equals(((TextView) transfer.findViewById(R.id.tv_my_diamond)).getText().toString()));
        } finally {
            PayTask.setResultStatus(null);
        }
    }
}
