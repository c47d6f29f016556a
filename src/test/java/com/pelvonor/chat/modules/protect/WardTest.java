/*
 * Drives the ward (守护) purchase flows end to end under Robolectric. The first four tests sign
 * users up on a stub API server, open a ward from one of three places, and check both the screen
 * and the server's coin and ward counts: the ward screen with its friend picker, a web page's
 * script object, and the ward bottom sheet. Opening from the screen or the script ends in a
 * confirmation dialog, which shownWith finds. The last three tests give ProtectForMeAdapter
 * hand-built User pages from wards() and check how its rows are bound. The main looper is paused,
 * so delayed work runs only when a waitFor lambda or an explicit idle lets it.
 */
package com.pelvonor.chat.modules.protect;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WardTest {

    /**
     * Runs after every test. It clears the saved preferences and closes the MQTT receiver because
     * both are singletons that live as long as the test process, so a signed-in user or an open
     * connection would otherwise carry into the next test.
     */
    @After
    public void logOut() {
        PreferenceManager.getInstance().clear();
        MqttReceiver.getInstance().close();
    }

    /**
     * Reads the current text of a TextView in the activity by id. The cast fails if the id names a
     * view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The lambda yields the most recent dialog only while it is showing and contains the view with
     * the given id, and null otherwise. An older dialog, or one still being built, is therefore
     * never taken for the one being waited on.
     */
    private static Dialog shownWith(String what, int id) {
        return waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
        });
    }

    @Test
    public void aWardIsOpenedForAFanChosenInThePicker() throws Exception {
        ApiServer server = AppHost.start();
        Peer host = Peer.signUp(server, "13917100001", 2, "小美");
        Peer fan = Peer.signUp(server, "13917100002", 2, "小青");
        MainActivity main = AppHost.signUp(server, "13917100003");
        // The fan follows the signed-up user (fuid is this user's id). That follow is what puts 小青
        // on the picker's fans tab below.
        fan.call("user-fav/create", "fuid=" + PreferenceManager.getInstance().getUserId());
        // 1000 coins is exactly the price shown on the open button that the next lines wait for,
        // so a successful open leaves a balance of 0.
        Fixtures.paidRecharge(server, "13917100003", 1000);
        // As the call screen's ward button opens it, for the other person of the call.
        WardActivity.startWardActivity(main, String.valueOf(host.uid), "小美", "", CreateInType.DATING.getValue());
        WardActivity ward = next(main, WardActivity.class);
        // The button shows the price only after the ward levels have loaded, so its label also
        // serves as the signal that loading is done.
        waitFor("the ward levels", () -> "开通守护（金币：1,000）".equals(text(ward, R.id.btn_open_ward)));

        click(ward, R.id.btn_choose_friend);
        ProtectChooseFriendActivity picker = next(ward, ProtectChooseFriendActivity.class);
        click(picker, R.id.fansNav);
        rowShowing(picker, "小青").performClick();
        // Choosing a row finishes the picker with a result. Robolectric does not route that result
        // back by itself, so the next lines hand the picker's result code and intent to the ward
        // screen through receiveResult.
        assertTrue(picker.isFinishing());
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        Shadows.shadowOf(ward).receiveResult(picker.getIntent(), shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        // The chosen fan replaces the call's other person as the target of the ward.
        assertEquals("小青", text(ward, R.id.tv_nickname));

        click(ward, R.id.btn_open_ward);
        // The first dialog is the confirmation, told apart by its yes button. Confirming it opens
        // the ward, and the success dialog is recognised by btn_confirm instead.
        shownWith("the confirmation", R.id.yes).findViewById(R.id.yes).performClick();
        Dialog done = shownWith("the ward opened", R.id.btn_confirm);
        assertEquals("守护：小青", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        // 1000 held − 1000 for the level = 0, so the whole price was taken.
        assertEquals(0, Fixtures.coins(server, "13917100003"));
        // The ward counts for the chosen fan, not for the host the screen was opened for, whose
        // count stays 0.
        assertEquals("1", fan.call("user/info", "infos=ward_count").getString("ward_count"));
        assertEquals("0", host.call("user/info", "infos=ward_count").getString("ward_count"));
    }

    /**
     * The app's side of a web page's script: the object the web screen hands its page as APPJs (a
     * server page, as a banner or a notice's link opens it; nothing renders it here).
     */
    private static LKJSObject pageScript(ApiServer server, MainActivity main) {
        // Opens the web screen on the stub server's ward page. The page is never rendered; only
        // the script object it would call is used.
        AppChromeActivity.showWebView(main, "守护", server.baseUrl() + "/h5/ward");
        AppChromeActivity page = next(main, AppChromeActivity.class);
        WebView web = page.findViewById(R.id.webview);
        // Fetches the object the WebView registered under the name APPJs through its shadow. Tests
        // then call createAction on it with JSON, as page script would.
        return (LKJSObject) Shadows.shadowOf(web).getJavascriptInterface("APPJs");
    }

    @Test
    public void aWebPageOpensTheWardPickerAndOpensAWardWithCoins() throws Exception {
        ApiServer server = AppHost.start();
        Peer host = Peer.signUp(server, "13917100011", 2, "小兰");
        MainActivity main = AppHost.signUp(server, "13917100012");
        Fixtures.paidRecharge(server, "13917100012", 300);
        LKJSObject page = pageScript(server, main);

        // The ward/user action only starts the picker. The check reads the next started activity's
        // class and does not wait for the picker to run.
        page.createAction("{\"action\":\"ward/user\",\"title\":\"守护\"}");
        assertEquals(ProtectChooseFriendActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // ward/create carries the target, level and number itself, so no picker is involved. Level
        // 1 with number 1 takes the 300 coins recharged above, leaving 0.
        page.createAction("{\"action\":\"ward/create\",\"params\":{\"to_uid\":\"" + host.uid
                + "\",\"level\":\"1\",\"number\":\"1\",\"nickname\":\"小兰\"}}");
        Dialog done = shownWith("the ward opened", R.id.btn_confirm);
        assertEquals("守护：小兰", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, Fixtures.coins(server, "13917100012"));
        assertEquals("1", host.call("user/info", "infos=ward_count").getString("ward_count"));
    }

    @Test
    public void aWardWithNoOneChosenOrTooFewCoinsIsNotOpened() throws Exception {
        ApiServer server = AppHost.start();
        Peer host = Peer.signUp(server, "13917100021", 2, "小红");
        MainActivity main = AppHost.signUp(server, "13917100022");
        Fixtures.paidRecharge(server, "13917100022", 200);
        LKJSObject page = pageScript(server, main);

        // An empty to_uid stops the action with a toast, so nothing is charged.
        page.createAction("{\"action\":\"ward/create\",\"params\":{\"to_uid\":\"\",\"level\":\"1\",\"number\":\"1\",\"nickname\":\"\"}}");
        assertEquals("请先选择您要守护的Ta", AppHost.lastToast());

        page.createAction("{\"action\":\"ward/create\",\"params\":{\"to_uid\":\"" + host.uid
                + "\",\"level\":\"1\",\"number\":\"1\",\"nickname\":\"小红\"}}");
        // With 200 coins held and 300 needed for level 1, the recharge sheet opens instead of the
        // ward; its text names the 100 missing.
        Dialog recharge = shownWith("the recharge sheet", R.id.tv_no_money);
        assertTrue(((TextView) recharge.findViewById(R.id.tv_no_money)).getText().toString().contains("还差100金币"));
        // The failed open took nothing: the balance is still 200 and the host's ward count is
        // still 0.
        assertEquals(200, Fixtures.coins(server, "13917100022"));
        assertEquals("0", host.call("user/info", "infos=ward_count").getString("ward_count"));
    }

    @Test
    public void theWardSheetComesBackWhenThePhoneIsTurned() throws Exception {
        ApiServer server = AppHost.start();
        Peer host = Peer.signUp(server, "13917100031", 2, "小紫");
        MainActivity main = AppHost.signUp(server, "13917100032");
        // As the call screen's ward icon opens it, for the other person of the call.
        new WardDialogFragment(main).show(String.valueOf(host.uid), "小紫", "", CreateInType.DATING.getValue());
        // The lambda yields null until the fragment manager holds a fragment under this tag, so
        // waitFor keeps polling until then.
        WardDialogFragment shown = waitFor("the ward sheet",
                () -> (WardDialogFragment) main.getSupportFragmentManager().findFragmentByTag("WardDialogFragment"));
        // The sheet builds its tabs 50 ms after it shows.
        waitFor("its three tabs", () -> {
            // Each poll moves the paused main looper 100 ms ahead, which lets the tab build that
            // is posted 50 ms after showing actually run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((TabLayout) shown.getView().findViewById(R.id.tablayout)).getTabCount() == 3;
        });

        // A turn of the phone builds the screen again from its saved state.
        main.recreate();
        MainActivity turned = waitFor("the screen built again", () -> {
            // The last entry of MyApplication.activityList is the newest activity. The rebuilt
            // screen is the MainActivity there that is not the old instance.
            Activity last = MyApplication.activityList.get(MyApplication.activityList.size() - 1);
            return last instanceof MainActivity && last != main ? (MainActivity) last : null;
        });
        // The sheet has to come back from saved state in the new activity's fragment manager; the
        // test does not show it again.
        WardDialogFragment sheet = waitFor("the ward sheet again",
                () -> (WardDialogFragment) turned.getSupportFragmentManager().findFragmentByTag("WardDialogFragment"));
        waitFor("its three tabs again", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Both conditions matter: a restored fragment whose dialog is not showing, or whose
            // tabs were not rebuilt, fails here.
            return sheet.getDialog().isShowing() && ((TabLayout) sheet.getView().findViewById(R.id.tablayout)).getTabCount() == 3;
        });
    }

    /**
     * Builds a page of plain Users for the inclusive range from..to, each with uid 900000+i and
     * nickname 守护i. For example, wards(1, 10) gives ten users, 守护1 through 守护10.
     */
    private static List<User> wards(int from, int to) {
        List<User> page = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            User user = new User();
            user.setUid(900000 + i);
            user.setNickname("守护" + i);
            page.add(user);
        }
        return page;
    }

    @Test
    public void aFurtherPageOfWardsShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProtectForMeAdapter adapter = new ProtectForMeAdapter(host);
        // Its list on the ward pages is of fixed size too.
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, wards(1, 10));
        waitFor("the first page", () -> AppHost.viewShowing(list, "守护1"));

        // refresh(false, …) is the call for a further page. 守护20 is the last row of that page, so
        // finding it after swiping to the end shows the page went in below the first.
        adapter.refresh(false, wards(11, 20));
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "守护20"));
    }

    /** The list's one row, once it shows this page's one user. */
    private static View onlyRow(ProtectForMeAdapter adapter, RecyclerView list, List<User> page) {
        // refresh(true, …) starts the list over with this page, which puts its one user at
        // position 0.
        adapter.refresh(true, page);
        // Waits for the nickname to show before taking position 0, so the row returned is bound to
        // this page's user and not to the previous page's.
        return waitFor("the row of " + page.get(0).getNickname(), () -> AppHost.viewShowing(list, page.get(0).getNickname()) != null
                ? list.getLayoutManager().findViewByPosition(0) : null);
    }

    @Test
    public void aRowThatShowedAVipShowsNoBadgeForAUserWithoutVip() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProtectForMeAdapter adapter = new ProtectForMeAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        List<User> vip = wards(1, 1);
        vip.get(0).setVip_data(new Vip_data());
        vip.get(0).getVip_data().setLevel("2");
        // A level-2 VIP shows the badge. The next line rebinds the same list with a user who has
        // no Vip_data, so a row reused from the VIP must not keep the badge.
        assertEquals(View.VISIBLE, onlyRow(adapter, list, vip).findViewById(R.id.iv_vip).getVisibility());

        assertEquals(View.GONE, onlyRow(adapter, list, wards(2, 2)).findViewById(R.id.iv_vip).getVisibility());
    }

    @Test
    public void aRowThatShowedAWardShowsNoWardForAUserWithoutOne() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProtectForMeAdapter adapter = new ProtectForMeAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        List<User> warded = wards(1, 1);
        warded.get(0).setWard_data(new Ward_data());
        // Level 2 with 30 days left. The label expected for it is the string resource
        // protect_open_2.
        warded.get(0).getWard_data().setLevel("2");
        warded.get(0).getWard_data().setEnd_day("30");
        View row = onlyRow(adapter, list, warded);
        assertEquals(host.getString(R.string.protect_open_2), ((TextView) row.findViewById(R.id.tv_protect_label)).getText().toString());

        // Rebinding for a user with no Ward_data must clear both the icon and the label that the
        // warded user left on the row.
        row = onlyRow(adapter, list, wards(2, 2));
        assertEquals(View.GONE, row.findViewById(R.id.iv_protect_icon).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_protect_label)).getText().toString());
    }
}
