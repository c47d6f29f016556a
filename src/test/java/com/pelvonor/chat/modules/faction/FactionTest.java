package com.pelvonor.chat.modules.faction;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FactionTest {

    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    /** The shown view with this id under root, or null. */
    private static View shown(View root, int id) {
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
        View button = waitFor("the faction button", () -> {
            frame(main);
            return shown(main.getWindow().getDecorView(), R.id.factionButton);
        });
        button.performClick();
        return next(main, FactionActivity.class);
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

        View row = rowShowing(factions, "晨星");
        TextView join = row.findViewById(R.id.applyJoinButton);
        assertEquals(factions.getString(R.string.apply_join), join.getText().toString());
        join.performClick();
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
        // The faction is made with the call CreateFactionActivity makes once its logo is uploaded.
        JSONObject[] created = new JSONObject[1];
        MySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(ApiUtils.getApiSquadCreate(
                "&name=龙门&desc=" + Uri.encode("欢迎") + "&avatar=user/squad.png"), null, r -> created[0] = r, e -> { }));
        String squad = waitFor("the faction made", () -> created[0]).optString("squad_id");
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
        waitFor("both answered", () -> {
            frame(review);
            return textView(review.getWindow().getDecorView(), "小青") == null
                    && textView(review.getWindow().getDecorView(), "路人甲") == null;
        });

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
        waitFor("the price", () -> form.findViewById(R.id.createButton).isEnabled());
        assertEquals(form.getString(R.string.create_now_, "1000"), ((TextView) form.findViewById(R.id.createButton)).getText().toString());

        click(form, R.id.createButton);
        assertEquals("请选择帮派Logo", AppHost.lastToast());
        assertFalse(form.isFinishing());
    }
}
