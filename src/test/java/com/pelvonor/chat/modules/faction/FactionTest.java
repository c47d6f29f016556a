/*
 * Tests the faction screens against a local API server. Each test starts the server and signs
 * users up either in the app or as Peer clients. It sets server state directly through Peer calls,
 * then drives the UI and checks both the views and the server's answers. Private helpers find a
 * shown view by id, open the faction page from the nearby tab, create a faction through the app's
 * request queue, read a squad_detail field, check rank badges and run member menu actions. With
 * the looper paused, waitFor loops that call frame keep the UI moving. @After clears the login
 * between tests.
 */
package com.pelvonor.chat.modules.faction;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.dialogItem;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.tap;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.ui.ChatMediaTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;
import stubserver.StoredObjects;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FactionTest {

    @After
    public void logOut() {
        // The token and id are reset on the shared PreferenceManager, so the next test's sign-up
        // starts from a logged-out state.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /** The shown view with this id under root, or null. */
    private static View shown(View root, int id) {
        // Depth-first search, with the root checked before its children in child order. isShown
        // also requires every ancestor to be visible, so a copy of the id under a hidden parent is
        // skipped.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static FactionActivity openFactions(MainActivity main) {
        click(main, R.id.tab_nearby);
        // Each poll calls frame(main) before searching, so a button that is only laid out after
        // the tab switch can still be found.
        View button = waitFor("the faction button", () -> {
            frame(main);
            return shown(main.getWindow().getDecorView(), R.id.factionButton);
        });
        button.performClick();
        return next(main, FactionActivity.class);
    }

    /** The faction made with the call CreateFactionActivity makes once its logo is uploaded; answers its id. */
    private static String create(String name) {
        // A one-element array lets the response listener hand its result out of the lambda. The
        // error listener does nothing, so a failed call only shows as this wait never being met.
        JSONObject[] created = new JSONObject[1];
        // Only desc goes through Uri.encode. The name is appended as given, and the avatar is a
        // fixed path.
        MySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(ApiUtils.getApiSquadCreate(
                "&name=" + name + "&desc=" + Uri.encode("欢迎") + "&avatar=user/squad.png"), null, r -> created[0] = r, e -> { }));
        // optString answers an empty string if the response has no squad_id.
        return waitFor("the faction made", () -> created[0]).optString("squad_id");
    }

    /** What that user's faction page is built from: a field of their squad_detail, or null outside a faction. */
    private static String detail(Peer p, String key) {
        try {
            // fastjson answers null for a missing squad_detail, which is how a user outside a
            // faction shows up. IOException is rethrown unchecked so that this helper can be
            // called inside waitFor lambdas.
            com.alibaba.fastjson.JSONObject d = p.call("user/info", "infos=squad_detail").getJSONObject("squad_detail");
            return d == null ? null : d.getString(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the member's row on the faction page shows that rank badge. */
    private static boolean badge(Activity factions, String nickname, int icon) {
        ImageView position = rowShowing(factions, nickname).findViewById(R.id.position);
        // Any drawable other than a BitmapDrawable counts as no badge.
        Bitmap shown = position.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) position.getDrawable()).getBitmap() : null;
        // The Robolectric shadow records the resource a bitmap was decoded from, so the badge is
        // identified by its drawable id.
        return shown != null && Shadows.shadowOf(shown).getCreatedFromResId() == icon;
    }

    /** A long press on the member's row, then that item of its menu, confirmed when asked. */
    private static void memberAction(Activity factions, String nickname, String item, boolean confirm) {
        rowShowing(factions, nickname).performLongClick();
        tap(dialogItem(item));
        // The latest dialog is taken to be the confirmation that the chosen item opened.
        if (confirm) tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
    }

    /** Types the announcement in 编辑公告's box and submits it. */
    private static void announce(Activity factions, String text) {
        // The button is only shown to the leader and deputy, so this wait also checks the caller's
        // rank.
        tap(waitFor("the announcement button", () -> shown(factions.getWindow().getDecorView(), R.id.editFactionAnnouncementButton)));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.contentEdit)).setText(text);
        tap(input.findViewById(R.id.positiveButton));
    }

    /** The name of the i-th faction that factions founds: prefix + AA, AB, ... */
    private static String name(String prefix, int i) {
        // Two letters in base 26: i=0 gives AA, i=27 gives BB and i=50 gives BY. The pairs stay
        // distinct letters for i below 676.
        return prefix + (char) ('A' + i / 26) + (char) ('A' + i % 26);
    }

    /** Count new users (phones + 000, 001, ...) who each found a faction, named by name, and invite invitee, unless 0. */
    private static List<Peer> factions(ApiServer server, String phones, String prefix, int count, int invitee) throws IOException {
        List<Peer> leaders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Three-digit suffix: phones "13919010" with i=50 gives "13919010050".
            String phone = phones + String.format("%03d", i);
            Peer leader = Peer.signUp(server, phone, 1, "帮主" + i);
            leaders.add(leader);
            // Every founder is recharged 1500 before squad/create, as in the single-faction tests.
            Fixtures.paidRecharge(server, phone, 1500);
            assertEquals("ok", leader.call("squad/create", "name=" + name(prefix, i) + "&desc=" + Uri.encode("欢迎") + "&avatar=user/"
                    + leader.uid + "/squad.png").getString("status"));
            // With a non-zero invitee, that user ends up with count invitations, one from each new
            // faction.
            if (invitee != 0) assertEquals("ok", leader.call("squad/send-invite", "to_uid=" + invitee).getString("status"));
        }
        return leaders;
    }

    /** Dissolves their factions, so that the lists of the later tests (on the same server) do not hold them. */
    private static void dissolve(List<Peer> leaders) throws IOException {
        // Results are not checked, and the callers run this in finally so that cleanup happens
        // even after a failed assertion.
        for (Peer leader : leaders) leader.call("squad/destroy-squad", "");
    }

    @Test
    public void aFactionFoundFromTheNearbyTabIsAskedToJoin() throws Exception {
        ApiServer server = AppHost.start();
        Peer leader = Peer.signUp(server, "13919000031", 1, "老大");
        Fixtures.paidRecharge(server, "13919000031", 1500);
        assertEquals("ok", leader.call("squad/create", "name=%E6%99%A8%E6%98%9F&desc=%E4%B8%80%E8%B5%B7%E7%8E%A9&avatar=user/"
                + leader.uid + "/squad.png").getString("status"));
        MainActivity main = AppHost.signUp(server, "13919000032");
        FactionActivity factions = openFactions(main);

        // The faction is created by a Peer, so the app user sees it as an outsider with a join
        // button.
        View row = rowShowing(factions, "晨星");
        TextView join = row.findViewById(R.id.applyJoinButton);
        assertEquals(factions.getString(R.string.apply_join), join.getText().toString());
        join.performClick();
        // The row is looked up again on every poll, and both the applied text and the disabled
        // state must hold.
        waitFor("the request sent", () -> {
            frame(factions);
            TextView button = rowShowing(factions, "晨星").findViewById(R.id.applyJoinButton);
            return factions.getString(R.string.applied).equals(button.getText().toString()) && !button.isEnabled();
        });
    }

    @Test
    public void theLeaderLetsOneApplicantInAndTurnsTheOtherAway() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000034");
        Fixtures.paidRecharge(server, "13919000034", 1500);
        // create runs on the app's queue after the app sign-up, which makes the app user the
        // founder.
        String squad = create("龙门");
        Peer welcome = Peer.signUp(server, "13919000035", 2, "小青");
        Peer refused = Peer.signUp(server, "13919000036", 1, "路人甲");
        assertEquals("ok", welcome.call("squad/submit-join-req", "squad_id=" + squad).getString("status"));
        assertEquals("ok", refused.call("squad/submit-join-req", "squad_id=" + squad).getString("status"));

        FactionActivity factions = openFactions(main);
        View recruit = waitFor("the recruit button", () -> {
            frame(factions);
            return shown(factions.getWindow().getDecorView(), R.id.factionRecruitButton);
        });
        recruit.performClick();
        FactionRecruitActivity review = next(factions, FactionRecruitActivity.class);
        rowShowing(review, "小青").findViewById(R.id.agreeButton).performClick();
        rowShowing(review, "路人甲").findViewById(R.id.refuseButton).performClick();
        // Answered requests drop out of the review list, so both names vanishing means both calls
        // came back.
        waitFor("both answered", () -> {
            frame(review);
            return textView(review.getWindow().getDecorView(), "小青") == null
                    && textView(review.getWindow().getDecorView(), "路人甲") == null;
        });

        // An accepted plain member has rank 0, while the refused user has no squad_detail at all.
        assertEquals(0, welcome.call("user/info", "infos=squad_detail").getJSONObject("squad_detail").getIntValue("rank"));
        assertNull(refused.call("user/info", "infos=squad_detail").getJSONObject("squad_detail"));
    }

    @Test
    public void aFactionIsNotCreatedWithoutALogo() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000033");
        FactionActivity factions = openFactions(main);
        View create = waitFor("the create button", () -> {
            frame(factions);
            return shown(factions.getWindow().getDecorView(), R.id.createFactionButton);
        });
        create.performClick();
        CreateFactionActivity form = next(factions, CreateFactionActivity.class);
        // The create button is only enabled once the price has loaded, and its label then reads
        // the create_now_ text with 1000.
        waitFor("the price", () -> form.findViewById(R.id.createButton).isEnabled());
        assertEquals(form.getString(R.string.create_now_, "1000"), ((TextView) form.findViewById(R.id.createButton)).getText().toString());

        click(form, R.id.createButton);
        // With no logo picked, the form shows a toast and stays open.
        assertEquals("请选择帮派Logo", AppHost.lastToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFounderShortOfCoinsIsOfferedARechargeWithNoLoadingLeftOver() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000042");
        FactionActivity factions = openFactions(main);
        tap(waitFor("the create button", () -> {
            frame(factions);
            return shown(factions.getWindow().getDecorView(), R.id.createFactionButton);
        }));
        CreateFactionActivity form = next(factions, CreateFactionActivity.class);
        click(form, R.id.avatar);
        // The avatar tap starts a picker. The test answers that request with a PNG file Uri
        // through receiveResult.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(form).getNextStartedActivity());
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ChatMediaTest.png(form, "logo.png"))));
        ((EditText) form.findViewById(R.id.factionNameEdit)).setText("晨光");
        ((EditText) form.findViewById(R.id.factionDescEdit)).setText("一起玩");

        // This user was never recharged, so creating should lead to the no-money dialog.
        click(form, R.id.createButton);
        waitFor("the recharge offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_no_money) != null;
        });
        // Every shown dialog is checked, so that no loading dialog is still spinning behind the
        // recharge offer.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading still spins", d.isShowing() && d.findViewById(R.id.imageView_title) != null);
        }
    }

    @Test
    public void aRecruitDescriptionWithAnAmpersandKeepsItsWholeText() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000043");
        Fixtures.paidRecharge(server, "13919000043", 1500);
        create("玄武");
        Peer outsider = Peer.signUp(server, "13919000044", 1, "小武");
        FactionActivity factions = openFactions(main);
        tap(waitFor("the recruit button", () -> {
            frame(factions);
            return shown(factions.getWindow().getDecorView(), R.id.factionRecruitButton);
        }));
        FactionRecruitActivity review = next(factions, FactionRecruitActivity.class);
        click(review, R.id.editFactionDescButton);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.contentEdit)).setText("周末开黑&语音");
        tap(input.findViewById(R.id.positiveButton));
        waitFor("the description set", () -> "设置成功".equals(AppHost.lastToast()));
        // The outsider searches by the faction name and reads desc from the first match.
        assertEquals("周末开黑&语音", outsider.call("user/info", "infos=squad_list&kwd=" + Uri.encode("玄武")).getJSONArray("squad_list").getJSONObject(0).getString("desc"));
    }

    @Test
    public void theLeaderRunsTheFactionHandsItOverAndLeaves() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000037");
        Fixtures.paidRecharge(server, "13919000037", 1500);
        String squad = create("青龙");
        Peer deputy = Peer.signUp(server, "13919000038", 2, "小青");
        Peer expelled = Peer.signUp(server, "13919000039", 1, "阿德");
        deputy.call("squad/submit-join-req", "squad_id=" + squad);
        expelled.call("squad/submit-join-req", "squad_id=" + squad);
        FactionActivity factions = openFactions(main);
        // Both applicants have already sent their requests, so the recruit page lists two rows.
        tap(waitFor("the recruit button", () -> shown(factions.getWindow().getDecorView(), R.id.factionRecruitButton)));
        FactionRecruitActivity review = next(factions, FactionRecruitActivity.class);
        rowShowing(review, "小青").findViewById(R.id.agreeButton).performClick();
        rowShowing(review, "阿德").findViewById(R.id.agreeButton).performClick();
        // The second agree is clicked last, so waiting for its row to go covers both.
        waitFor("both let in", () -> textView(review.getWindow().getDecorView(), "阿德") == null);
        // Going back returns to the faction page, where the leader's controls are used next.
        review.onBackPressed();

        announce(factions, "今晚八点集合");
        waitFor("the announcement set", () -> "设置成功".equals(AppHost.lastToast()));
        // The announcement is read from the deputy's squad_detail, which proves it reached the
        // server.
        assertEquals("今晚八点集合", detail(deputy, "broadcast"));
        memberAction(factions, "小青", "提拔为副帮主", false);
        waitFor("the deputy's badge", () -> badge(factions, "小青", R.drawable.fbz_icon));
        // Promotion needs no confirmation and gives rank 200. The leader has 201 and a plain
        // member 0.
        assertEquals("200", detail(deputy, "rank"));

        tap(factions.findViewById(R.id.avatar));
        // The logo menu item starts a picker, which is answered like the form's logo.
        tap(dialogItem("更换帮会Logo"));
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(factions).getNextStartedActivity());
        Shadows.shadowOf(factions).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ChatMediaTest.png(factions, "logo.png"))));
        // Returning null keeps waiting until avatar differs from the user/squad.png set at
        // creation, and the new path is then checked in the object store.
        String logo = waitFor("the new logo", () -> "user/squad.png".equals(detail(deputy, "avatar")) ? null : detail(deputy, "avatar"));
        assertNotNull(StoredObjects.get(logo));

        memberAction(factions, "阿德", "开除", true);
        waitFor("the expelled gone", () -> {
            frame(factions);
            return textView(factions.getWindow().getDecorView(), "阿德") == null;
        });
        // An expelled user has no squad_detail, so detail answers null.
        assertNull(detail(expelled, "rank"));
        memberAction(factions, "小青", "移交帮主", true);
        waitFor("the new leader's badge", () -> badge(factions, "小青", R.drawable.bz_icon));
        // After the handover, the former leader no longer gets the announcement button.
        assertNull(shown(factions.getWindow().getDecorView(), R.id.editFactionAnnouncementButton));
        assertEquals("201", detail(deputy, "rank"));

        click(factions, R.id.moreButton);
        tap(dialogItem("退出帮派"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        TextView members = rowShowing(factions, "青龙").findViewById(R.id.memberCount);
        // Of the leader, deputy and expelled member, two have left, so one member remains.
        assertEquals("1", members.getText().toString());
    }

    @Test
    public void aDeputyDroppedMeanwhileCannotChangeTheAnnouncement() throws Exception {
        ApiServer server = AppHost.start();
        Peer leader = Peer.signUp(server, "13919000040", 1, "老大");
        Fixtures.paidRecharge(server, "13919000040", 1500);
        leader.call("squad/create", "name=" + Uri.encode("白虎") + "&desc=" + Uri.encode("欢迎") + "&avatar=user/" + leader.uid + "/squad.png");
        leader.call("squad/update-broadcast", "content=" + Uri.encode("明天休息"));
        MainActivity main = AppHost.signUp(server, "13919000041");
        FactionActivity list = openFactions(main);
        rowShowing(list, "白虎").findViewById(R.id.applyJoinButton).performClick();
        waitFor("the request sent", () -> !rowShowing(list, "白虎").findViewById(R.id.applyJoinButton).isEnabled());
        // The app user's request is the only one, so the first entry's event_id is used.
        String request = leader.call("user/info", "infos=squad_join_request").getJSONArray("squad_join_request").getJSONObject(0).getString("event_id");
        leader.call("squad/accept-req", "event_id=" + request);
        leader.call("squad/set-manager", "to_uid=" + PreferenceManager.getInstance().getUserId());
        // The page is finished and opened again so that it is rebuilt for a deputy of the faction.
        list.finish();
        FactionActivity factions = openFactions(main);
        waitFor("the announcement", () -> textView(factions.getWindow().getDecorView(), "明天休息"));

        // The demotion happens on the server only, so the open page still offers the announcement
        // button.
        leader.call("squad/set-member", "to_uid=" + PreferenceManager.getInstance().getUserId());
        announce(factions, "今天也休息");
        waitFor("the refusal", () -> "只有帮主和副帮主可以修改公告".equals(AppHost.lastToast()));
        // The refusal leaves both the shown announcement and the server's broadcast unchanged.
        assertEquals("明天休息", ((TextView) factions.findViewById(R.id.factionAnnouncement)).getText().toString());
        assertEquals("明天休息", detail(leader, "broadcast"));
    }

    @Test
    public void theFactionListLoadsTheFactionsPastItsFirstFiftyAtItsEnd() throws Exception {
        ApiServer server = AppHost.start();
        // 51 factions are made, one more than the first page. The last one is named name("Q", 50),
        // which is QBY.
        List<Peer> leaders = factions(server, "13919010", "Q", 51, 0);
        try {
            FactionActivity factions = openFactions(AppHost.signUp(server, "13919000045"));
            View list = waitFor("the first page", () -> {
                frame(factions);
                ViewGroup rv = factions.findViewById(R.id.loadMoreRecyclerView);
                return rv != null && rv.getChildCount() > 0 ? rv : null;
            });
            waitFor("the 51st faction", () -> {
                // Each poll swipes to the end once, which lets the next page load until QBY shows
                // up.
                AppHost.swipeToEnd(list, 1);
                return textView(list, name("Q", 50));
            });
        } finally {
            dissolve(leaders);
        }
    }

    @Test
    public void theInvitationsPageLoadsTheInvitationsPastItsFirstTwentyAtItsEnd() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13919000046");
        // The user id is read after the app sign-up has stored it, so each of the 21 leaders
        // invites this user.
        List<Peer> leaders = factions(server, "13919011", "Y", 21, PreferenceManager.getInstance().getUserId());
        try {
            // The activity is built directly rather than reached through navigation.
            FactionInviteNoticeActivity invitations = Robolectric.buildActivity(FactionInviteNoticeActivity.class).setup().get();
            // The first invitation's row, for YAA, is found before the list is swiped.
            rowShowing(invitations, "帮派【" + name("Y", 0) + "】邀请你加入");
            View list = invitations.findViewById(R.id.list_view);
            waitFor("the 21st invitation", () -> {
                AppHost.swipeToEnd(list, 1);
                // The 21st invitation, name("Y", 20) or YAU, lies past a first page of 20.
                return textView(list, "帮派【" + name("Y", 20) + "】邀请你加入");
            });
        } finally {
            dissolve(leaders);
        }
    }
}
