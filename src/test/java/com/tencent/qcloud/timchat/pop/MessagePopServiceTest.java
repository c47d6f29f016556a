/*
 * Checks the message popup. It starts MessagePopService by hand, waits for the broker
 * subscription, and marks the app's process as cached, so the app counts as in the background. A
 * peer then sends a text through the stub server, and the test finds the popup among the window
 * manager's views. A second text must replace the first popup. Clicking the popup must start
 * ChatActivity for that peer and remove the popup.
 */
package com.tencent.qcloud.timchat.pop;

import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessagePopServiceTest {

    @Test
    public void aMessageThatComesWhileTheAppIsInTheBackgroundPopsUpAndOpensTheChat() throws Exception {
        ApiServer server = AppHost.start();
        // Turns on debug logging; the subscription line waited on below is logged only with it.
        Log.setDebug(true);
        // Lets the app add overlay windows under Robolectric's settings shadow.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.signUp(server, "13900001341");
        int me = PreferenceManager.getInstance().getUserId();
        Peer pearl = Peer.signUp(server, "13900001342", 2, "Pearl");

        // Each getNextStartedService call removes an intent from the queue. Intents for other
        // services are skipped and gone, and null keeps waitFor polling.
        Intent started = waitFor("the pop service", () -> {
            for (Intent i; (i = Shadows.shadowOf(main).getNextStartedService()) != null; ) {
                if (MessagePopService.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        // Robolectric does not run services started by an activity, so the service is built from
        // its intent and taken through onCreate and onStartCommand with flags 0 and start id 1.
        MessagePopService service = Robolectric.buildService(MessagePopService.class, started).create().startCommand(0, 1).get();
        // Messages sent before the subscription are lost, so the peer may only send after this
        // line appears.
        waitFor("the chat service", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));

        // The app goes to the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), android.os.Process.myPid(), null);
        // With IMPORTANCE_CACHED as the only process the shadow lists, a running-process lookup
        // finds the app not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The body is form-encoded, so "+" becomes a space and the app shows "are you free".
        pearl.call("coin/text", "to_uid=" + me + "&content=are+you+free");

        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadows.shadowOf(
                (WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
        // Popups are windows, so they are searched among the views the shadow window manager has
        // had added.
        View pop = waitFor("the popup", () -> popup(windows));
        assertEquals("Pearl", ((TextView) pop.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("are you free", ((TextView) pop.findViewById(R.id.tv_content)).getText().toString());

        // A second message comes while the first still shows: its popup takes the first one's place.
        pearl.call("coin/text", "to_uid=" + me + "&content=tonight");
        // While the first popup view is still attached this yields null; after that, it yields the
        // next popup, which must be a different view.
        View second = waitFor("the first popup to go", () -> windows.getViews().contains(pop) ? null : popup(windows));
        assertEquals("tonight", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());

        second.performClick();
        // The chat is started from the popup outside any activity, so it is read from the
        // application's started activities.
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by the peer's uid, passed as a string extra.
        assertEquals(String.valueOf(pearl.uid), chat.getStringExtra("identify"));
        assertNull(popup(windows));
    }

    /**
     * A popup is the first window view that has an avatar, a name and a content view; returns null
     * when there is none.
     */
    private static View popup(ShadowWindowManagerImpl windows) {
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.sdv_avatar) != null && v.findViewById(R.id.tv_name) != null && v.findViewById(R.id.tv_content) != null) {
                return v;
            }
        }
        return null;
    }
}
