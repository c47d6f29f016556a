/*
 * Robolectric tests of the box that lists users who wrote to the app's user and got no answer. The
 * first test has one peer send a text and a gift and another peer send two texts that the app
 * answers. It then checks that only the first peer is listed, with an unread count of 2, and that
 * tapping the row opens the chat with that peer. The second test drives LKConversationAdapter
 * directly in a bare FragmentActivity. It adds one writer to the empty list, then a page of 20,
 * and checks that the last one can be scrolled into view.
 */
package com.tencent.qcloud.timchat.ui;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PotentialMatchActivityTest {

    @Test
    public void usersWhoWroteAndGotNoAnswerAreListedWithTheirUnreadCount() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001321");
        int me = PreferenceManager.getInstance().getUserId();
        Peer jade = Peer.signUp(server, "13900001322", 2, "Jade");
        Peer iris = Peer.signUp(server, "13900001323", 2, "Iris");
        jade.call("coin/text", "to_uid=" + me + "&content=hello");
        // A paid recharge is made on the peer's account before the peer sends the gift.
        Fixtures.paidRecharge(server, "13900001322", 10);
        jade.call("gift-log/create", "gift_id=2&number=1&to_uid=" + me);
        iris.call("coin/text", "to_uid=" + me + "&content=hi");
        // An answered user leaves the box.
        iris.call("coin/text", "to_uid=" + me + "&content=still+there");
        ChatActivity.navToChat(main, String.valueOf(iris.uid), "Iris", "");
        ChatActivity chat = next(main, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_input)).setText("yes");
        AppHost.click(chat, R.id.tv_send);
        // This waits until the reply has reached the peer, so the user counts as answered before
        // the box is built.
        iris.heard("text");

        PotentialMatchActivity box = Robolectric.buildActivity(PotentialMatchActivity.class).setup().get();
        View row = waitFor("Jade's row", () -> ConversationFragmentTest.row(box.findViewById(R.id.recyclerview), "Jade"));
        // One text plus one gift give an unread count of 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());
        // The peer who got a reply must have no row at all.
        assertEquals(null, ConversationFragmentTest.row(box.findViewById(R.id.recyclerview), "Iris"));

        row.performClick();
        ChatActivity withJade = next(box, ChatActivity.class);
        // The chat that opens is the one with the first peer, judged by its identify.
        assertEquals(String.valueOf(jade.uid), withJade.getIdentify());
    }

    /**
     * The message carries only a chat type of "user" and a nickname, which is all the row reads in
     * this test.
     */
    private static LKChatMessage writer(String nickname) {
        LKChatMessage message = new LKChatMessage();
        message.setChat_type("user");
        message.setNickname(nickname);
        return message;
    }

    @Test
    public void aFirstWriterAndAFurtherPageShowInTheBoxsList() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter starts with an empty list, in its potential-match mode.
        LKConversationAdapter adapter = new LKConversationAdapter(host, R.layout.item_conversation, new ArrayList<>(), LKConversationAdapter.TYPE_POTENTIAL);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // The insert waits until the empty list is laid out and no layout is pending, so it
        // arrives as an update to a list already on screen.
        waitFor("the empty box laid out", () -> list.isLaidOut() && !list.isLayoutRequested());
        // A message reaching the empty box puts its writer first, as the screen does.
        adapter.addFirstItem(writer("写信人0"));
        waitFor("the first writer", () -> AppHost.viewShowing(list, "写信人0"));

        List<LKChatMessage> page = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            page.add(writer("写信人" + i));
        }
        // The 20 writers are passed to refresh with false. After that, a swipe to the end must
        // show the twentieth.
        adapter.refresh(false, page);
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "写信人20"));
    }
}
