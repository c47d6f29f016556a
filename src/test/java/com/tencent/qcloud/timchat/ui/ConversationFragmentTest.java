/*
 * Robolectric tests of the conversation list, fed by text messages that a peer sends through the
 * stub server to the app's user. One test checks that a conversation row shows the unread count
 * and the last message, that opening it shows the messages and marks them read once, and that a
 * later message does not fetch the history again. Other tests check that 25 quick messages are
 * each counted, and that a long press deletes a conversation on the server too. asked counts
 * requests from ApiUtils debug log lines, so each test turns debug logging on before it signs up.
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
import android.widget.TextView;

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

import com.alibaba.fastjson.JSONObject;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConversationFragmentTest {

    @Test
    public void messagesFromMqttShowAsAConversationWithItsUnreadCountAndOpenTheChatWhichSettles() throws Exception {
        ApiServer server = AppHost.start();
        // With debug on, ApiUtils logs every request, and those log lines are what asked counts.
        Log.setDebug(true);
        MainActivity main = AppHost.signUp(server, "13900001311");
        int me = PreferenceManager.getInstance().getUserId();
        Peer rose = Peer.signUp(server, "13900001312", 2, "Rose");
        // awaitChatService runs before the peer writes anything.
        ChatActivityTest.awaitChatService();
        rose.call("coin/text", "to_uid=" + me + "&content=are+you+there");
        rose.call("coin/text", "to_uid=" + me + "&content=good+evening");

        click(main, R.id.tab_conversation);
        View row = waitFor("Rose's conversation with both unread", () -> {
            View r = row(main.findViewById(R.id.list), "Rose");
            // The row is accepted only once its unread label reads exactly 2, one for each
            // message.
            return r != null && "2".contentEquals(((TextView) r.findViewById(R.id.unread_num)).getText()) ? r : null;
        });
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_num).getVisibility());
        // The preview shows the later of the two messages.
        assertTrue(((TextView) row.findViewById(R.id.last_message)).getText().toString().contains("good evening"));

        row.performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        waitFor("both messages shown", () -> ChatActivityTest.shows(chat.findViewById(R.id.rv_chat_list), "are you there")
                && ChatActivityTest.shows(chat.findViewById(R.id.rv_chat_list), "good evening"));
        // Opening the chat must send exactly one read request.
        waitFor("the chat settled, its messages marked read", () -> asked("/chat/read?") == 1);
        // This is the count of history fetches before the third message. The assertion below
        // requires that it stays the same, so the new message is shown without fetching the list
        // again.
        long asks = asked("infos=msg_list");
        rose.call("coin/text", "to_uid=" + me + "&content=still+there");
        waitFor("the new message shown", () -> ChatActivityTest.shows(chat.findViewById(R.id.rv_chat_list), "still there"));
        assertEquals(asks, asked("infos=msg_list"));
    }

    /**
     * Twenty-five messages in quick succession must give an unread count of 25, both on the row
     * and on the tab.
     */
    @Test
    public void aBurstOfMessagesCountsEachOneUnread() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true);
        MainActivity main = AppHost.signUp(server, "13900001315");
        int me = PreferenceManager.getInstance().getUserId();
        Peer mia = Peer.signUp(server, "13900001316", 2, "Mia");
        ChatActivityTest.awaitChatService();
        click(main, R.id.tab_conversation);
        for (int i = 1; i <= 25; i++) {
            mia.call("coin/text", "to_uid=" + me + "&content=note+" + i);
        }
        // The row must reach 25, which shows that no message in the burst was merged or dropped.
        View row = waitFor("Mia's conversation at 25", () -> {
            View r = row(main.findViewById(R.id.list), "Mia");
            return r != null && "25".contentEquals(((TextView) r.findViewById(R.id.unread_num)).getText()) ? r : null;
        });
        TextView total = main.findViewById(R.id.tv_msg_unread);
        waitFor("the tab's total at 25", () -> "25".contentEquals(total.getText()));

        row.performClick();
        next(main, ChatActivity.class);
        // After the chat opens, the tab's total is hidden instead of showing zero.
        waitFor("the tab's total cleared", () -> total.getVisibility() == View.GONE);
    }

    /** How many requests the app has made whose address holds this text (its debug output names each). */
    static long asked(String text) {
        // Every ApiUtils log line recorded so far in the test is scanned, so the count grows over
        // the whole test.
        return ShadowLog.getLogsForTag("ApiUtils").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void aLongPressOnAConversationDeletesIt() throws Exception {
        ApiServer server = AppHost.start();
        Log.setDebug(true);
        MainActivity main = AppHost.signUp(server, "13900001313");
        int me = PreferenceManager.getInstance().getUserId();
        Peer tess = Peer.signUp(server, "13900001314", 2, "Tess");
        ChatActivityTest.awaitChatService();
        tess.call("coin/text", "to_uid=" + me + "&content=hello+from+Tess");

        click(main, R.id.tab_conversation);
        View row = waitFor("Tess's conversation", () -> row(main.findViewById(R.id.list), "Tess"));
        // The long press opens a dialog. Its delete item is found by the conversation_del text.
        row.performLongClick();
        View delete = waitFor("the menu with its delete item", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? AppHost.viewShowing(d.getWindow().getDecorView(), main.getString(R.string.conversation_del)) : null;
        });
        delete.performClick();

        // Both conditions must hold in one poll: the row is gone and the success toast is the
        // latest.
        waitFor("the conversation gone", () -> row(main.findViewById(R.id.list), "Tess") == null
                && main.getString(R.string.succeed).equals(AppHost.lastToast()));
        JSONObject history = tess.call("user/info", "infos=msg_list&uid=" + me);
        // The peer reads the user's msg_list from the server. An empty list shows that the
        // deletion reached the server.
        assertEquals(0, history.getJSONObject("msg_list").getJSONArray("list").size());
    }

    /** The list row whose name shows this text. */
    static View row(View list, String name) {
        // A list that is missing or not a ViewGroup yields null, just as when no row matches.
        if (!(list instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) list;
        // Only direct children are searched, which means rows the list has created. Rows that have
        // not been laid out cannot be found.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView tv = child.findViewById(R.id.name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return child;
            }
        }
        return null;
    }
}
