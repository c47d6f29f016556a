/*
 * Drives the room lucky-bag dialog end to end against a local ApiServer and checks both the app's
 * screens and the server's coin balances. Each test signs up a viewer through enterRoom, funds
 * them with a paid recharge and enters a live room. openFromActivities then opens the bag dialog
 * from the room's activity pager. The view-tree searches find and findType reach widgets that have
 * no id the tests can use. Tests then read texts through text and rows, and outcomes through the
 * award, recharge or web page that follows.
 */
package com.pelvonor.chat.customview.dialog;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LuckyBagDialogTest {

    /**
     * 300 coins buy ten 20-coin bags, so 300 − 10 × 20 leaves 100 on both the dialog and the
     * server.
     */
    @Test
    public void aViewerOpensTenLuckyBagsFromTheRoomsActivitiesAndSeesTheGiftsWon() throws Exception {
        ApiServer server = AppHost.start();
        BaseRoomActivity room = enterRoom(server, "13914500001", "13914500002", 300);
        LuckyBagDialog bag = openFromActivities(room);
        assertEquals("价格：20金币/个", text(bag, R.id.tv_price));
        assertEquals("数量：1个", text(bag, R.id.tv_number));

        tap(bag.getView().findViewById(R.id.ll_num_container));
        // The quantity choices open in a PopupWindow rather than in the dialog's own view, so the
        // list is reached through the application's latest popup.
        PopupWindow numbers = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = numbers.getContentView().findViewById(R.id.lv_number);
        // Row 1 of the quantity list is the one the next assertion expects to turn the count into
        // 10; the view is built from the adapter because the popup is never laid out here.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("数量：10个", text(bag, R.id.tv_number));

        tap(bag.getView().findViewById(R.id.ll_buy_container));
        // The award opens as a separate Dialog, not a fragment, so it is polled through
        // ShadowDialog until one of the right type is showing.
        LuckyBagAwardDialog award = waitFor("the gifts won", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof LuckyBagAwardDialog && d.isShowing() ? (LuckyBagAwardDialog) d : null;
        });
        ListView won = award.findViewById(R.id.lv_award);
        assertEquals(View.VISIBLE, award.findViewById(R.id.ll_mult).getVisibility());
        assertEquals("\"玫瑰\" x30, \"棒棒糖\" x3, \"爱心\" x1", rows(won));
        // The header coin line must drop to match the server balance checked next.
        assertEquals("拥有：100金币", text(bag, R.id.tv_coins));
        assertEquals(100, Fixtures.coins(server, "13914500002"));
    }

    @Test
    public void oneBagOfAnotherKindShowsItsGiftAloneAndTheRoomHearsOfItWithALinkToTheBag() throws Exception {
        ApiServer server = AppHost.start();
        // 200 coins fund exactly one bag of the 200-coin kind on tab 1, so the balance ends at 0;
        // the reopened dialog checks that 0.
        BaseRoomActivity room = enterRoom(server, "13914500003", "13914500004", 200);
        LuckyBagDialog bag = openFromActivities(room);
        tap(((TabLayout) bag.getView().findViewById(R.id.tablayout)).getTabAt(1).view);
        assertEquals("价格：200金币/个", text(bag, R.id.tv_price));
        tap(bag.getView().findViewById(R.id.ll_buy_container));
        LuckyBagAwardDialog award = waitFor("the gift won", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof LuckyBagAwardDialog && d.isShowing() ? (LuckyBagAwardDialog) d : null;
        });
        // A single bag shows the single-gift container instead of the multi-gift list used in the
        // ten-bag test.
        assertEquals(View.VISIBLE, award.findViewById(R.id.ll_single_container).getVisibility());
        assertEquals("\"棒棒糖\"x10", ((TextView) award.findViewById(R.id.tv_single_gift)).getText().toString());
        tap(award.findViewById(R.id.tv_i_know));
        tap(bag.getView().findViewById(R.id.iv_close));

        View liveRoom = room.findViewById(R.id.live_room_fragment_container);
        // The room notice has no id, so it is found by its text inside the room's fragment
        // container.
        TextView notice = waitFor("the room's notice of the bag", () -> find(liveRoom, "我也要开"));
        android.text.Spanned spanned = (android.text.Spanned) notice.getText();
        android.text.style.ClickableSpan[] links = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        // The notice's first clickable span is the link back to the bag.
        links[0].onClick(notice);
        // A new fragment under the same tag must replace the closed one, so identity with the old
        // dialog is excluded, and its coin line proves it loaded the spent balance.
        waitFor("the lucky bag again", () -> {
            LuckyBagDialog again = (LuckyBagDialog) room.getSupportFragmentManager().findFragmentByTag("luckybag");
            return again != null && again != bag && "拥有：0金币".equals(text(again, R.id.tv_coins));
        });
    }

    @Test
    public void bagsBeyondTheCoinsHeldOfferARechargeAndTakeNothing() throws Exception {
        ApiServer server = AppHost.start();
        // 19 coins against a 20-coin bag leaves the buyer one coin short, the shortfall the
        // recharge text must report.
        BaseRoomActivity room = enterRoom(server, "13914500005", "13914500006", 19);
        LuckyBagDialog bag = openFromActivities(room);
        tap(bag.getView().findViewById(R.id.ll_buy_container));
        Dialog recharge = waitFor("the recharge offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_no_money) != null ? d : null;
        });
        assertEquals("金币不足，还差1金币", ((TextView) recharge.findViewById(R.id.tv_no_money)).getText().toString());
        // Nothing was charged: the server and the dialog both still show the 19 coins.
        assertEquals(19, Fixtures.coins(server, "13914500006"));
        assertEquals("拥有：19金币", text(bag, R.id.tv_coins));
        assertFalse(ShadowDialog.getLatestDialog() instanceof LuckyBagAwardDialog);
    }

    @Test
    public void theBagsLinkShowsTheOddsOfEachPrize() throws Exception {
        ApiServer server = AppHost.start();
        // With 0 coins enterRoom skips the recharge; opening the odds needs no balance.
        BaseRoomActivity room = enterRoom(server, "13914500007", "13914500008", 0);
        LuckyBagDialog bag = openFromActivities(room);
        tap(bag.getView().findViewById(R.id.tv_link));
        AppChromeActivity page = next(room, AppChromeActivity.class);
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "game/lucky-bag-rate"));
        // What the page's WebView shows.
        String odds;
        // The test fetches the URL itself because the WebView does not fetch pages under
        // Robolectric, and the page body is what holds the odds.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            odds = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // The four odds add up to 100% (60 + 30 + 9 + 1).
        assertTrue(odds, odds.contains("<h3>幸运福袋（20金币/个）</h3><ul><li>玫瑰x5：60.00%</li><li>棒棒糖x1：30.00%</li>"
                + "<li>爱心x1：9.00%</li><li>钻戒x1：1.00%</li></ul>"));
    }

    /** App singletons outlive a test: the user leaves the room and signs out. */
    @After
    public void signOut() {
        AppHost.leaveRoomAndSignOut();
    }

    /**
     * Returns once RoomController reports the room entered, so callers can assume the room's
     * fragments exist; a coins value of 0 or less skips the recharge.
     */
    private static BaseRoomActivity enterRoom(ApiServer server, String anchor, String viewer, long coins) {
        int roomId = Fixtures.openRoom(server, anchor, "福袋主播", "live");
        MainActivity main = AppHost.signUp(server, viewer);
        if (coins > 0) {
            Fixtures.paidRecharge(server, viewer, coins);
        }
        RoomController.getInstance().startVoiceRoom(main, String.valueOf(roomId));
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("the room entered", () -> RoomController.getInstance().isRoomInSuc());
        return room;
    }

    /** Taps the lucky bag among the room's activities and waits for its bags and coins. */
    private static LuckyBagDialog openFromActivities(BaseRoomActivity room) {
        // RoomUserList is located by type because the activity pager lives inside it.
        RoomUserList users = findType(room.findViewById(R.id.live_room_fragment_container), RoomUserList.class);
        ViewPager activities = users.findViewById(R.id.vp_activity);
        // Tapping before the pager is shown and filled would hit no child.
        waitFor("the room's activities", () -> activities.isShown() && activities.getChildCount() > 0);
        tap(activities.getChildAt(0));
        return waitFor("the lucky bags", () -> {
            LuckyBagDialog d = (LuckyBagDialog) room.getSupportFragmentManager().findFragmentByTag("luckybag");
            // The coin line's prefix shows the dialog has bound its data; a dialog without a view
            // yet is not returned.
            return d != null && d.getView() != null && text(d, R.id.tv_coins).startsWith("拥有：") ? d : null;
        });
    }

    /**
     * Needs the dialog's view to exist and the id to name a TextView, or it throws.
     */
    private static String text(LuckyBagDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds each row from the adapter with no convert view, then joins name and count with a
     * space and rows with ", ", as in "\"玫瑰\" x30, \"棒棒糖\" x3".
     */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (i > 0) b.append(", ");
            b.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_num)).getText());
        }
        return b.toString();
    }

    /**
     * Depth-first and parent before children, returning the first TextView whose text contains
     * part, or null when none does.
     */
    private static TextView find(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first view that is an instance of type, the root included,
     * or null.
     */
    private static <V extends View> V findType(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
