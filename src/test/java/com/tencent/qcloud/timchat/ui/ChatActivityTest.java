/*
 * Runs ChatActivity end to end against the stub ApiServer and signed-up Peer accounts. Each test
 * signs up a fresh number, opens a chat with a peer, taps views with AppHost.click and polls with
 * waitFor while the main looper is paused. The cases cover a text out through the server and a
 * reply back over MQTT, a blank send and a blocked send, a gift with too few and with enough
 * coins, and the friend-rules dialog. awaitChatService and shows are helpers shared by these
 * tests; ChatMediaTest supplies chatWith and heard for the paid gift.
 */
package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.log.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSONObject;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatActivityTest {

    @Test
    public void aTextGoesThroughTheServerAndTheAnswerComesOverMqtt() throws Exception {
        ApiServer server = AppHost.start();
        // Debug output is needed for the subscription log line that awaitChatService looks for.
        Log.setDebug(true);
        MainActivity main = AppHost.signUp(server, "13900001301");
        int me = PreferenceManager.getInstance().getUserId();
        Peer lily = Peer.signUp(server, "13900001302", 2, "Lily");

        // Must finish before the peer replies, or the reply sent over MQTT would be lost.
        awaitChatService();
        ChatActivity.navToChat(main, String.valueOf(lily.uid), "Lily", "");
        ChatActivity chat = next(main, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello Lily");
        click(chat, R.id.tv_send);

        waitFor("the text shown", () -> shows(chat.findViewById(R.id.rv_chat_list), "hello Lily"));
        // heard gives the JSON the peer received for a text; its data.content must be exactly what
        // was typed.
        assertEquals("hello Lily", lily.heard("text").getJSONObject("data").getString("content"));

        // Form encoding turns "+" into a space, so the chat must show "hi there".
        lily.call("coin/text", "to_uid=" + me + "&content=hi+there");
        waitFor("the answer shown", () -> shows(chat.findViewById(R.id.rv_chat_list), "hi there"));
    }

    @Test
    public void aBlankTextIsNotSentAndATextToAUserWhoBlockedMeFailsWithTheServersWord() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001303");
        int me = PreferenceManager.getInstance().getUserId();
        Peer mia = Peer.signUp(server, "13900001304", 2, "Mia");
        // The peer blocks this user before the chat opens, so the server refuses the later send.
        mia.call("user-blacklist/create", "uid=" + me);
        ChatActivity.navToChat(main, String.valueOf(mia.uid), "Mia", "");
        ChatActivity chat = next(main, ChatActivity.class);
        EditText input = chat.findViewById(R.id.et_input);

        RecyclerView list = chat.findViewById(R.id.rv_chat_list);
        // The list starts with a user card row, so the test waits for it and takes that count as
        // the baseline.
        waitFor("the user card", () -> list.getAdapter().getItemCount() > 0);
        int rows = list.getAdapter().getItemCount();
        input.setText("   ");
        click(chat, R.id.tv_send);
        // Three spaces count as blank: the field keeps them and the row count stays the same, so
        // nothing was sent or added.
        assertEquals("   ", input.getText().toString());
        assertEquals(rows, list.getAdapter().getItemCount());

        input.setText("are you there");
        click(chat, R.id.tv_send);
        // The toast must match, word for word, the text the stub server returns for a sender who
        // is blocked.
        waitFor("the server's answer", () -> "对方已将你拉黑，无法发送消息".equals(AppHost.lastToast()));
        waitFor("the failed text shown", () -> shows(chat.findViewById(R.id.rv_chat_list), "are you there"));
        // A refused text still appears in the list, and the input field is cleared as after a
        // normal send.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aGiftCostingMoreCoinsThanTheSenderHasOffersTheRecharge() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001305");
        Peer ivy = Peer.signUp(server, "13900001306", 2, "Ivy");
        ChatActivity.navToChat(main, String.valueOf(ivy.uid), "Ivy", "");
        ChatActivity chat = next(main, ChatActivity.class);

        click(chat, R.id.tv_more);
        click(chat, R.id.tv_action_gift);
        // The picker fragment, tagged chat_gift, attaches later, so this gives null until it has a
        // view and its send button is shown.
        View send = waitFor("the gift picker", () -> {
            Fragment picker = chat.getSupportFragmentManager().findFragmentByTag("chat_gift");
            View v = picker == null || picker.getView() == null ? null : picker.getView().findViewById(R.id.button_send_gift);
            return v != null && v.isShown() ? v : null;
        });
        RecyclerView gifts = waitFor("the gifts", () -> {
            // This uses the fragment found above and gives the grid once it has at least one gift
            // row laid out.
            RecyclerView rv = chat.getSupportFragmentManager().findFragmentByTag("chat_gift").getView().findViewById(R.id.gift_layout_recycler);
            return rv != null && rv.getChildCount() > 0 ? rv : null;
        });
        gifts.getChildAt(0).performClick();
        // Moves the looper 1.1 seconds forward between picking and sending, so work the pick posts
        // with a delay up to that long has run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        send.performClick();

        Dialog recharge = waitFor("the recharge sheet", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The recharge sheet is told apart from other dialogs by being the latest one,
            // showing, and holding the rv_sku list.
            return d != null && d.isShowing() && d.findViewById(R.id.rv_sku) != null ? d : null;
        });
        assertTrue(recharge.isShowing());
    }

    @Test
    public void aGiftPaidWithCoinsReachesThePeerAndShows() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001307");
        // Gives the number a paid recharge of 100000, which the balance check at the end compares
        // against.
        Fixtures.paidRecharge(server, "13900001307", 100000);
        Peer joy = Peer.signUp(server, "13900001308", 2, "Joy");
        ChatActivity chat = ChatMediaTest.chatWith(main, joy, "Joy");
        RecyclerView list = chat.findViewById(R.id.rv_chat_list);

        click(chat, R.id.tv_more);
        click(chat, R.id.tv_action_gift);
        View send = waitFor("the gift picker", () -> {
            Fragment picker = chat.getSupportFragmentManager().findFragmentByTag("chat_gift");
            View v = picker == null || picker.getView() == null ? null : picker.getView().findViewById(R.id.button_send_gift);
            return v != null && v.isShown() ? v : null;
        });
        RecyclerView gifts = waitFor("the gifts", () -> {
            RecyclerView rv = chat.getSupportFragmentManager().findFragmentByTag("chat_gift").getView().findViewById(R.id.gift_layout_recycler);
            return rv != null && rv.getChildCount() > 0 ? rv : null;
        });
        waitFor("the user card", () -> list.getAdapter().getItemCount() > 0);
        // The card row count taken before the gift; the gift message must make the list grow past
        // it.
        int rows = list.getAdapter().getItemCount();
        gifts.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        send.performClick();

        // ChatMediaTest.heard waits for what the peer received; its data_type must be gift.
        JSONObject data = ChatMediaTest.heard(joy).getJSONObject("data");
        assertEquals("gift", data.getString("data_type"));
        waitFor("the gift shown", () -> list.getAdapter().getItemCount() > rows);
        // Any balance at or above the starting 100000 fails, so the gift must have been paid for.
        assertTrue(Fixtures.coins(server, "13900001307") < 100000);
    }

    @Test
    public void theChatsRulesShowTheFriendLevelsAndTheirDiamonds() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001397");
        Peer zoe = Peer.signUp(server, "13900001398", 2, "Zoe");
        ChatActivity.navToChat(main, String.valueOf(zoe.uid), "Zoe", "");
        ChatActivity chat = next(main, ChatActivity.class);

        click(chat, R.id.tv_friend_rule);
        View rules = waitFor("the rules", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a FriendsRuleDialog that is showing counts; its decor view is what the text
            // search walks.
            return d instanceof FriendsRuleDialog && d.isShowing() ? d.getWindow().getDecorView() : null;
        });
        // Both strings must appear in the dialog's views; the level line is matched with its two
        // spaces exactly.
        waitFor("the rule and its levels", () -> shows(rules, "互送礼物可提升密友等级") && shows(rules, "LV.1  10钻石"));
    }

    /**
     * Waits until the app has subscribed to its topics on the broker (what was sent before is
     * lost); the app logs it with its debug output on.
     */
    static void awaitChatService() {
        // ShadowLog keeps this test's log entries, so the line counts whenever it was written, and
        // it must be exactly "subscribe onSuccess" under the MqttReceiver tag.
        waitFor("the chat service", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
    }

    /**
     * Searches the view tree depth first. A TextView matches when its text contains the string, so
     * "hi" would match "hi there". Rows a RecyclerView has not laid out are not searched.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Views that are neither TextViews nor groups never match.
        return false;
    }
}
