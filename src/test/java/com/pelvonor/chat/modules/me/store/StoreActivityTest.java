/*
 * Exercises the store under Robolectric against a stub server, opened each time through the "limo"
 * banner action. It covers buying a car for coins, the recharge offer when coins run short, the
 * VIP levels and the VIP a user has paid for, and a VIP ordered with the pay type at position 1
 * staying unpaid. Coins, VIPs and orders are set and read through the server fixtures. buy clicks
 * a row's buy button and confirms the purchase dialog. vipPage waits for the store's pager,
 * switches to the VIP tab and waits until the level names from the server show.
 */
package com.pelvonor.chat.modules.me.store;

import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.widget.SeatDriveDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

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
public class StoreActivityTest {

    @After
    public void logOut() {
        // Clearing every preference after each test leaves the next one signed out.
        PreferenceManager.getInstance().clear();
    }

    private static Dialog buy(StoreActivity store, String car) {
        rowShowing(store, car).findViewById(R.id.seat_drive_buy).performClick();
        // The dialog is taken only once the latest dialog is a SeatDriveDialog, so an older dialog
        // still on record is never confirmed by mistake.
        Dialog dialog = waitFor("the purchase dialog", () -> ShadowDialog.getLatestDialog() instanceof SeatDriveDialog
                ? ShadowDialog.getLatestDialog() : null);
        dialog.findViewById(R.id.dialog_seat_drive_confirm).performClick();
        // Idling after the confirm lets the purchase's posted work start; the dialog is returned
        // so a caller can check that it closed.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The store, opened from the car banner, on its VIP tab once the levels show. */
    private static StoreActivity vipPage(MainActivity main) {
        StoreActivity store = AppHost.openByBanner(main, "limo", StoreActivity.class);
        ViewPager pages = store.findViewById(R.id.viewpager_store);
        waitFor("the store's pages", () -> pages.getAdapter() != null);
        AppHost.click(store, R.id.vipTab);
        TextView second = store.findViewById(R.id.tv_level_name_2);
        // The tab can show before the levels load, so the second level's name appearing is taken
        // as the sign the server's levels are in.
        waitFor("the VIP levels", () -> "黄金会员".contentEquals(second.getText()));
        return store;
    }

    @Test
    public void aCarIsBoughtForItsCoinsAndTooFewCoinsOfferARecharge() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000141");
        // 150 coins against a bike priced at 100 leave 50, too few for the second car, so one test
        // covers both a purchase and a shortfall.
        Fixtures.paidRecharge(server, "13918000141", 150);
        // The car banner's action opens the store.
        StoreActivity store = AppHost.openByBanner(main, "limo", StoreActivity.class);

        View bike = rowShowing(store, "白色单车");
        assertEquals("100", ((TextView) bike.findViewById(R.id.seat_drive_coins)).getText().toString());
        assertEquals(store.getString(R.string.seat_drive_buy), ((TextView) bike.findViewById(R.id.seat_drive_buy)).getText().toString());

        Dialog bought = buy(store, "白色单车");
        waitFor("the purchase", () -> store.getString(R.string.seat_drive_confirm_toast).equals(AppHost.lastToast()));
        // A good purchase closes its dialog.
        assertEquals(false, bought.isShowing());
        assertEquals(50, Fixtures.coins(server, "13918000141"));
        // The list is read again: the car is held now, and offered for renewal.
        waitFor("the car held", () -> store.getString(R.string.renew).equals(
                ((TextView) rowShowing(store, "白色单车").findViewById(R.id.seat_drive_buy)).getText().toString()));
        // The held car's row also shows its active marker.
        assertEquals(View.VISIBLE, rowShowing(store, "白色单车").findViewById(R.id.seat_drive_active).getVisibility());

        // With 50 coins left the second car cannot be paid: a bottom sheet offering a recharge
        // appears and the balance stays 50.
        buy(store, "红色跑车");
        waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals(50, Fixtures.coins(server, "13918000141"));
    }

    @Test
    public void theVipTabOffersTheServersLevelsAndShowsTheOnePaidFor() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000142");
        Fixtures.paidVip(server, "13918000142", 2, 1);
        StoreActivity store = vipPage(main);
        ViewPager pages = store.findViewById(R.id.viewpager_store);
        assertEquals(2, pages.getAdapter().getCount());
        // Index 1 is the VIP page, turned to by vipPage's tab click; the pager holds two pages.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("白银会员", ((TextView) store.findViewById(R.id.tv_level_name_1)).getText().toString());
        assertEquals("(68元/月)", ((TextView) store.findViewById(R.id.tv_level_price_text_2)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.userInfoLayout).getVisibility());
        assertEquals("黄金会员", ((TextView) store.findViewById(R.id.tv_vip_name)).getText().toString());
        // The expected end date is today plus 30 days, formatted yyyy-MM-dd in the default time
        // zone, the form the page shows before "到期".
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400 * 1000));
        assertEquals(end + "到期", ((TextView) store.findViewById(R.id.tv_vip_end_at)).getText().toString());
        // 立即支付 and the agreement come after the pay types and the level cards they pay for.
        int chosen = store.findViewById(R.id.vip_level_3).getBottom();
        assertTrue(chosen > store.findViewById(R.id.gridView_open_vip_type).getBottom() && store.findViewById(R.id.tv_sure_openVip).getTop() >= chosen && store.findViewById(R.id.cb_agreement).getTop() >= chosen);
    }

    @Test
    public void aVipPaidThroughAlipayStaysUnpaid() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13918000143");
        StoreActivity store = vipPage(main);
        ((GridView) store.findViewById(R.id.gridView_open_vip_type)).performItemClick(null, 1, 1);
        AppHost.tap(AppHost.viewShowing(store.getWindow().getDecorView(), "立即支付"));
        waitFor("the payment's answer", () -> store.getString(R.string.pay_fail).equals(AppHost.lastToast()));
        // The failed payment still leaves one order on the server, recorded as unpaid.
        assertEquals(1, Fixtures.unpaidOrders(server, "13918000143"));
        // The page read afresh shows no VIP held.
        assertEquals(View.GONE, vipPage(main).findViewById(R.id.userInfoLayout).getVisibility());
    }
}
