/*
 * Tests that a followed user coming online reaches the app as an online notice. The user follows a
 * peer and waits for the chat service to subscribe, and then the peer registers a client id on the
 * server. The notice is checked in OnlineUsersManager's list, in the dot on the chat tab and on
 * the online-notice screen. That screen must list one more entry, and opening it must clear the
 * manager's red-dot flag.
 */
package com.pelvonor.chat.modules.online;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.pelvonor.chat.modules.index.IndexTabConversationFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnlineNoticeTest {

    @Test
    public void aFollowedUserComingOnlineShowsTheDotAndTheNotice() throws Exception {
        ApiServer server = AppHost.start();
        // Debug logging is turned on before the MqttReceiver log lines are read from ShadowLog
        // below.
        Log.setDebug(true);
        Peer morning = Peer.signUp(server, "13917000001", 2, "Morning");
        MainActivity main = AppHost.signUp(server, "13917000002");
        AtomicBoolean followed = new AtomicBoolean();
        // The follow goes through the app's request queue, and only its success listener sets the
        // flag.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(
                ApiUtils.getApiUserFavCreate("&fuid=" + morning.uid), null, r -> followed.set(true), e -> { }));
        waitFor("the follow", followed::get);
        // The peer comes online only after the receiver logs its successful subscription, so the
        // app is listening before any notice is sent.
        waitFor("the chat service subscribed", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
        // Her phone comes online: it registers its push client, as the app does after a login.
        int before = OnlineUsersManager.getInstance().getOnlineUsersList().size();

        // The peer posts a client id built from its uid to site/set-client; the manager's list
        // growing past its earlier size marks the notice's arrival.
        morning.call("site/set-client", "client_id=peer-" + morning.uid);
        waitFor("the online notice", () -> OnlineUsersManager.getInstance().getOnlineUsersList().size() > before);
        waitFor("the dot on the chat tab", () -> main.findViewById(R.id.view_conversation_dot).getVisibility() == View.VISIBLE);

        click(main, R.id.tab_conversation);
        // The chat page is the visible IndexTabConversationFragment among main's fragments, and
        // the result is null until it is shown.
        IndexTabConversationFragment chats = waitFor("the chat page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexTabConversationFragment && f.isVisible()) return (IndexTabConversationFragment) f;
            }
            return null;
        });
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        chats.getView().findViewById(R.id.rl_online_notice).performClick();
        OnlineNoticeActivity notices = next(main, OnlineNoticeActivity.class);
        RecyclerView list = notices.findViewById(R.id.rl_top_listview);
        // The screen lists one entry more than before, the new entry sits at index before and its
        // first user is the peer, and opening the screen has cleared the red-dot flag.
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals("Morning", OnlineUsersManager.getInstance().getOnlineUsersList().get(before).getUser_list().get(0).getNickname());
        assertFalse(OnlineUsersManager.getInstance().isShowRedDot());
    }
}
