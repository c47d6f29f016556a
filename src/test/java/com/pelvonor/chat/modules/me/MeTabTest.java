/*
 * Robolectric tests of the me tab and the screens it opens against a stub API server. Peers made
 * on the server follow, get blocked, or are guarded. The signed-in user's counts, menu rows,
 * follower paging, settings, blocklist, account closing, ward purchase and phone rebinding are
 * then checked. Two tests drive the blocklist and following adapters directly, with made-up users,
 * to check a second page. Shared helpers tap menu rows, confirm dialogs, find popup rows and block
 * a user from their profile.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.row;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.index.IndexListsTest;
import com.pelvonor.chat.modules.protect.WardActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.fav.adapter.FavAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.adapter.BlackListAdapter;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeTabTest {

    /**
     * Clears preferences and closes the MQTT receiver after each test, so no login or connection
     * carries over to the next one.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
        MqttReceiver.getInstance().close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the me tab's menu row showing the text and answers the screen it starts, opened. */
    private static <A extends Activity> A menu(MainActivity main, int row, Class<A> type) {
        rowShowing(main, main.getString(row)).performClick();
        return next(main, type);
    }

    private static void confirm() {
        // Taps the yes button of the newest dialog, once one exists.
        Dialog d = waitFor("the confirmation", ShadowDialog::getLatestDialog);
        d.findViewById(R.id.yes).performClick();
    }

    @Test
    public void theMeTabCountsFansAndItsMenuAndCountsOpenTheirScreens() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13917000001", 2, "小鹿");
        MainActivity main = AppHost.signUp(server, "13917000002");
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        click(main, R.id.tab_me);
        // The fan's follow reaches the me tab's counts only after the tab reads them, so the test
        // waits for 1. The following count stays 0.
        waitFor("the fan counted", () -> "1".equals(text(main, R.id.tv_follower_count)));
        assertEquals("0", text(main, R.id.tv_following_count));

        assertNotNull(menu(main, R.string.diamond, AppRechargeActivity.class));
        BeansActivity beans = menu(main, R.string.beans, BeansActivity.class);
        // Waits for the rules, so the beans screen's loading is done before the next rows are
        // tapped.
        waitFor("the withdraw rules", () -> ((android.view.ViewGroup) beans.findViewById(R.id.rules_layout)).getChildCount() > 0);
        assertNotNull(menu(main, R.string.my_auth_list, AuthListActivity.class));
        assertNotNull(menu(main, R.string.customer_service, ContactUsActivity.class));
        assertNotNull(menu(main, R.string.settings, SettingActivity.class));

        click(main, R.id.follower_layout);
        FansActivity fans = next(main, FansActivity.class);
        assertNotNull(rowShowing(fans, "小鹿"));
        click(main, R.id.following_layout);
        assertNotNull(next(main, FavActivity.class));
        click(main, R.id.visitor_layout);
        assertNotNull(next(main, FriendsActivity.class));
    }

    @Test
    public void turningThePhoneKeepsOneFollowerList() throws Exception {
        ApiServer server = AppHost.start();
        Peer fan = Peer.signUp(server, "13917000051", 2, "小鹿");
        MainActivity main = AppHost.signUp(server, "13917000052");
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        // Builds the followers screen directly from the main screen's context, without the me tab.
        org.robolectric.android.controller.ActivityController<FansActivity> screen =
                Robolectric.buildActivity(FansActivity.class, new Intent(main, FansActivity.class)).setup();
        rowShowing(screen.get(), "小鹿");

        screen.recreate();
        FansActivity fans = screen.get();
        assertNotNull(rowShowing(fans, "小鹿"));
        // After recreation the container still holds exactly one child, so the follower list is
        // not added twice.
        assertEquals(1, ((android.view.ViewGroup) fans.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void theFollowerListLoadsItsNextPageAtTheEnd() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13917000090");
        // 21 fans, numbers 13917000910 to 13917000930, one more than the 20 rows of a first page.
        for (int i = 0; i < 21; i++) {
            Peer.signUp(server, "139170009" + (10 + i), 2, "Fan" + i).call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        }
        click(main, R.id.tab_me);
        click(main, R.id.follower_layout);
        FansActivity fans = next(main, FansActivity.class);
        RecyclerView list = fans.findViewById(R.id.lrv_one_to_one_list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Counts row insertions the adapter reports from here on, so the load of the next page can
        // be told apart from a full refresh.
        AtomicInteger appended = IndexListsTest.appended(list.getAdapter());

        // At the end of the list the last fan follows, told to the list as a row added.
        waitFor("the last fan", () -> {
            // Swipes again on each try, because the next page is only asked for at the list's end.
            AppHost.swipeToEnd(list, 1);
            return list.getAdapter().getItemCount() == 21;
        });
        // Exactly one insertion: the 21st fan.
        assertEquals(1, appended.get());
    }

    @Test
    public void settingsPickALanguageListTheBlockedAndLogOutToTheLoginScreen() throws Exception {
        ApiServer server = AppHost.start();
        Peer blocked = Peer.signUp(server, "13917000011", 2, "阿紫");
        MainActivity main = AppHost.signUp(server, "13917000012");
        click(main, R.id.tab_me);
        SettingActivity settings = menu(main, R.string.settings, SettingActivity.class);
        // The settings screen is given window focus before its rows are tapped.
        settings.onWindowFocusChanged(true);

        waitFor("the languages", () -> {
            // Taps again on each try until the language popup shows an English row.
            click(settings, R.id.language_layout);
            return lastPopupRow("English");
        });
        row(lastPopupRow("English")).performClick();
        // Choosing English stores "en" and shows the language's name on the settings row.
        assertEquals("en", PreferenceManager.getInstance().getLocalLanguage());
        assertEquals("English", text(settings, R.id.tv_language_name));

        block(main, blocked);
        click(settings, R.id.blacklist_layout);
        BlackListActivity blacklist = next(settings, BlackListActivity.class);
        rowShowing(blacklist, "阿紫").findViewById(R.id.tv_remove).performClick();
        confirm();
        waitFor("the row removed", () -> {
            // Draws a frame before each look, so the removed row's view is checked after the list
            // has been laid out again.
            frame(blacklist);
            TextView row = textView(blacklist.getWindow().getDecorView(), "阿紫");
            return row == null || !row.isShown();
        });
        // Once unblocked, the peer may follow again and the server answers ok.
        assertEquals("ok", blocked.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId()).getString("status"));

        click(settings, R.id.logout_layout);
        confirm();
        LoginActivity login = next(settings, LoginActivity.class);
        assertNotNull(login);
        // Logging out finishes settings, opens login and empties the stored token.
        assertTrue(settings.isFinishing());
        assertEquals("", PreferenceManager.getInstance().getUserToken());
    }

    @Test
    public void theBlockedListShowsOnceAfterThePhoneIsTurned() throws Exception {
        ApiServer server = AppHost.start();
        Peer blocked = Peer.signUp(server, "13917000061", 2, "阿青");
        MainActivity main = AppHost.signUp(server, "13917000062");
        block(main, blocked);

        ActivityController<BlackListActivity> blacklist = Robolectric.buildActivity(BlackListActivity.class).setup();
        rowShowing(blacklist.get(), "阿青");
        // Turning the phone makes the screen again from what it saved.
        blacklist.recreate();
        // Turning the phone must show the blocked user again, in a single list.
        rowShowing(blacklist.get(), "阿青");
        assertEquals(1, ((ViewGroup) blacklist.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void aClosedAccountIsSentBackToTheLoginScreenOnItsNextCall() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13917000021");
        click(main, R.id.tab_me);
        SettingActivity settings = menu(main, R.string.settings, SettingActivity.class);

        click(settings, R.id.close_account);
        confirm();
        waitFor("the account closed on the server", () -> {
            try {
                // Until the server removes the account this lookup succeeds and the wait goes on.
                // A NullPointerException from it means the user is gone.
                Fixtures.coins(server, "13917000021");
                return false;
            } catch (NullPointerException noSuchUser) {
                return true;
            }
        });
        // Any later server call from the closed account is refused, which sends the app to login
        // with the expired-login toast and an emptied token.
        click(settings, R.id.voiceOnlineBtn);
        LoginActivity login = next(settings, LoginActivity.class);
        assertNotNull(login);
        assertEquals("登录已失效，请重新登录", AppHost.lastToast());
        assertEquals("", PreferenceManager.getInstance().getUserToken());
    }

    @Test
    public void aWardIsRefusedForTooFewCoinsThenBoughtWithCoins() throws Exception {
        ApiServer server = AppHost.start();
        Peer host = Peer.signUp(server, "13917000031", 2, "小美");
        MainActivity main = AppHost.signUp(server, "13917000032");
        // As the call screen's ward button opens it, for the other person of the call.
        WardActivity.startWardActivity(main, String.valueOf(host.uid), "小美", "", CreateInType.DATING.getValue());
        WardActivity ward = next(main, WardActivity.class);
        // Waits until the ward price, 1,000 coins, is on the button, which shows the ward levels
        // have loaded.
        waitFor("the ward levels", () -> "开通守护（金币：1,000）".equals(text(ward, R.id.btn_open_ward)));

        click(ward, R.id.btn_open_ward);
        confirm();
        Dialog recharge = waitFor("the recharge sheet", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_no_money) != null ? d : null;
        });
        // A new account has 0 coins, so 1000 - 0 = 1000 is the shortfall shown.
        assertTrue(((TextView) recharge.findViewById(R.id.tv_no_money)).getText().toString().contains("还差1000金币"));
        recharge.dismiss();

        // 1500 coins paid in. After the 1000-coin ward, 500 remain, as checked below.
        Fixtures.paidRecharge(server, "13917000032", 1500);
        click(ward, R.id.btn_open_ward);
        confirm();
        Dialog done = waitFor("the ward opened", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null ? d : null;
        });
        assertEquals("守护：小美", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(500, Fixtures.coins(server, "13917000032"));
        // The guarded user's ward count on the server rises to 1.
        assertEquals("1", host.call("user/info", "infos=ward_count").getString("ward_count"));
    }

    @Test
    public void theBoundPhoneIsChangedWithACodeSentToTheNewNumber() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13917000041");
        click(main, R.id.tab_me);
        AuthListActivity auth = menu(main, R.string.my_auth_list, AuthListActivity.class);
        // The card reads the user that the screen's own user/info answer brings.
        waitFor("the auth list", () -> auth.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        click(auth, R.id.card_mobile_auth);
        BindPhoneActivity bind = next(auth, BindPhoneActivity.class);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.llHasBindLayout).getVisibility());

        click(bind, R.id.tvUpdate);
        ((EditText) bind.findViewById(R.id.etPhone)).setText("1391700");
        click(bind, R.id.tvGetCode);
        assertEquals(bind.getString(R.string.import_correct_phone), AppHost.lastToast());

        ((EditText) bind.findViewById(R.id.etPhone)).setText("13917000042");
        click(bind, R.id.tvGetCode);
        // The stub server keeps the code it sent to the new number, and the wait returns it once
        // it is there.
        String code = waitFor("the sms code", () -> server.sentCode("13917000042"));
        ((EditText) bind.findViewById(R.id.etCode)).setText(code);
        click(bind, R.id.tvBind);
        waitFor("the number bound", () -> bind.findViewById(R.id.llHasBindLayout).getVisibility() == View.VISIBLE);
        // The account is now found on the server under the new number, with its 0 coins.
        assertEquals(0, Fixtures.coins(server, "13917000042"));
    }

    private static View lastPopupRow(String text) {
        // Returns null while no popup window is showing, or the popup's row with this text.
        android.widget.PopupWindow p = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : textView(p.getContentView(), text);
    }

    /** Blocks this user from the more menu of their profile. */
    private static void block(MainActivity main, Peer blocked) throws Exception {
        // Opens the blocked user's profile directly by uid, without going through a list.
        HomepageActivity page = Robolectric.buildActivity(HomepageActivity.class,
                new Intent(main, HomepageActivity.class).putExtra("uid", blocked.uid)).setup().get();
        waitFor("the profile", () -> page.findViewById(R.id.iv_fav_status).isShown());
        click(page, R.id.iv_right_more);
        textView(waitFor("the more menu", ShadowDialog::getLatestDialog).getWindow().getDecorView(),
                page.getString(R.string.blacklist_add)).performClick();
        // The block is done once the success toast is the last one shown.
        waitFor("the block", () -> page.getString(R.string.blacklist_add_success).equals(AppHost.lastToast()));
    }

    /**
     * Users from, to inclusive, with uids 900000 + i and nicknames 拉黑 + i. Calling it with 1, 20
     * makes 20 users.
     */
    private static List<User> blocked(int from, int to) {
        List<User> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("拉黑" + i);
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfTheBlockedShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlackListAdapter adapter = new BlackListAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // true starts the list afresh with the first 20. The false below appends the next 10 after
        // them.
        adapter.refresh(true, blocked(1, 20));
        waitFor("the first page", () -> AppHost.viewShowing(list, "拉黑1"));

        adapter.refresh(false, blocked(21, 30));
        AppHost.swipeToEnd(list, 1);
        // Row 30, the last of the appended page, is reached at the end of the list.
        assertNotNull(AppHost.viewShowing(list, "拉黑30"));
    }

    /**
     * Like the blocked users, but with the nickname 关注 + i and each user marked online with "1".
     */
    private static List<User> followed(int from, int to) {
        List<User> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("关注" + i);
            user.setIs_online("1");
            rows.add(user);
        }
        return rows;
    }

    @Test
    public void aFurtherPageOfTheFollowedShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FavAdapter adapter = new FavAdapter(host);
        // Its list on the following page is of fixed size too.
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        adapter.refresh(true, followed(1, 20));
        waitFor("the first page", () -> AppHost.viewShowing(list, "关注1"));

        // The appended page of 21 to 30 must follow the first 20, with the last row reached at the
        // end.
        adapter.refresh(false, followed(21, 30));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "关注30"));
    }
}
