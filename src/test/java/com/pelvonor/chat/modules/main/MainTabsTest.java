/*
 * Robolectric tests of the main screen's bottom tabs, each starting its own stub server and
 * signing up a peer user before the app user. shown returns the fragment currently visible, so the
 * tab test clicks each tab id and waits until that tab's fragment type appears. Two tests make the
 * peer act through the stub server, viewing the profile or sending a text, and then wait for the
 * dot on the me tab or the unread count on the chat tab. The last test needs no server and checks
 * that the guide dialog stays closed once dismissed.
 */
package com.pelvonor.chat.modules.main;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.index.IndexNearbyInTabFragment;
import com.pelvonor.chat.modules.index.IndexTabConversationFragment;
import com.pelvonor.chat.modules.index.IndexTabDatingFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.common.log.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainTabsTest {

    /**
     * Returns the first visible fragment in the manager's list, or null if none is visible yet;
     * null fails every instanceof check, so waitFor keeps polling.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        ApiServer server = AppHost.start();
        Peer.signUp(server, "13912000001", 2, "Lily");
        MainActivity main = AppHost.signUp(server, "13912000002");
        waitFor("the index page", () -> shown(main) instanceof IndexFragment2);
        click(main, R.id.tab_dating);
        waitFor("the dating page", () -> shown(main) instanceof IndexTabDatingFragment);
        click(main, R.id.tab_nearby);
        waitFor("the nearby page", () -> shown(main) instanceof IndexNearbyInTabFragment);
        click(main, R.id.tab_conversation);
        waitFor("the chat page", () -> shown(main) instanceof IndexTabConversationFragment);
        click(main, R.id.tab_me);
        waitFor("the me page", () -> shown(main) instanceof MeFragment);
        click(main, R.id.tab_index);
        // Clicking the index tab again checks that switching back to the first page works, not
        // only moving away from it.
        waitFor("the index page again", () -> shown(main) instanceof IndexFragment2);
    }

    @Test
    public void aProfileVisitPutsTheDotOnTheMeTab() throws Exception {
        ApiServer server = AppHost.start();
        Peer rose = Peer.signUp(server, "13912000003", 2, "Rose");
        MainActivity main = AppHost.signUp(server, "13912000004");
        int me = PreferenceManager.getInstance().getUserId();
        // The visitor dot must start hidden so that showing it later can only be caused by the
        // peer's visit.
        assertEquals(View.GONE, main.findViewById(R.id.view_me_dot).getVisibility());

        // The peer asks the server for this user's info (infos is nickname|avatar, with the bar
        // URL-encoded), which the test treats as a profile visit.
        rose.call("user/info", "uid=" + me + "&infos=nickname%7Cavatar");
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the main activity runs its resume path, after which the dot is
        // expected to show.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        waitFor("the visitor dot", () -> main.findViewById(R.id.view_me_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMessageFromAnotherUserPutsTheCountOnTheChatTab() throws Exception {
        ApiServer server = AppHost.start();
        // Debug logging is turned on so that the MqttReceiver subscribe line reaches ShadowLog,
        // where the wait below looks for it.
        Log.setDebug(true);
        Peer iris = Peer.signUp(server, "13912000005", 2, "Iris");
        MainActivity main = AppHost.signUp(server, "13912000006");
        int me = PreferenceManager.getInstance().getUserId();
        // Waits until the chat client has subscribed, so the peer's message is not sent before the
        // app is listening for it.
        waitFor("the chat service", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
        TextView unread = main.findViewById(R.id.tv_msg_unread);
        assertEquals(View.GONE, unread.getVisibility());

        iris.call("coin/text", "to_uid=" + me + "&content=hello");
        // The tab is opened only after the repository holds an unread message, so the count shown
        // comes from the stored message.
        waitFor("the message kept", () -> ChatRepository.getInstance().getChatMesageListByUnread().size() > 0);
        click(main, R.id.tab_conversation);
        waitFor("the unread count", () -> unread.getVisibility() == View.VISIBLE);
        // A single message from the peer must give a count of exactly "1".
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void theGuideDialogClosesAfterItStartsTurning() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MengXinGuideDialog guide = new MengXinGuideDialog(host);
        guide.show();
        guide.startTurning(3000);
        guide.dismiss();
        // Advancing the main looper by 300 ms runs work that startTurning posted after the
        // dismiss, and the dialog must still be closed afterwards.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(guide.isShowing());
    }
}
