/*
 * Robolectric tests of the speed dating page, as a man opening a woman's date. She is a peer
 * account on a stub server. Every test first calls signUpAndListen, which grants media
 * permissions, signs up and waits for the chat connection to subscribe. She starts a date, or does
 * not, through server calls, and then SpeedDatingActivity opens with her uid. The tests check her
 * card, the video call whose invitation she hears, the taken note when she has no date, and that
 * recreating the page keeps one page in the fragment container. Tests that started a date end it
 * at their close.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.log.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpeedDatingActivityTest {

    @Test
    public void aManMeetsAWomanOnHerDateAndCallsHer() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUpAndListen(server, "13915000011");
        // She signs up with an avatar and starts a date. The status check makes sure the server
        // accepted the date before the man opens her page.
        Peer her = Peer.signUp(server, "13915000012", 2, "Ava");
        her.call("avatar/create", "avatars=ava.jpg");
        assertEquals("ok", her.call("room/start-dating", "").getString("status"));

        SpeedDatingActivity.start(main, String.valueOf(her.uid));
        SpeedDatingActivity dating = next(main, SpeedDatingActivity.class);
        TextView name = dating.findViewById(R.id.speed_dating_name);
        // Her name on the card loads after the page opens, so it is awaited.
        waitFor("her card", () -> "Ava".contentEquals(name.getText()));

        click(dating, R.id.btn_next);
        AVChatActivity call = next(dating, AVChatActivity.class);
        // The call's invitation reaches her as a chat_to message. It must say that it came from
        // dating and from the signed-up man's user id.
        JSONObject ring = her.heard("chat_to");
        assertEquals("dating", ring.getString("created_from"));
        assertEquals(String.valueOf(PreferenceManager.getInstance().getUserId()), ring.getString("from_uid"));

        // Hanging up must finish the call activity at once and set the call controller's shared
        // status back to idle.
        click(call, R.id.avchat_video_logout);
        assertTrue(call.isFinishing());
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, AVChatController.getInstance().mAvChatStatus);
        // The date is ended so it is not left open on the server.
        her.call("room/end-dating", "");
    }

    @Test
    public void aWomanWhoIsNotOnADateCannotBeJoined() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUpAndListen(server, "13915000013");
        Peer her = Peer.signUp(server, "13915000014", 2, "Zoe");

        SpeedDatingActivity.start(main, String.valueOf(her.uid));
        SpeedDatingActivity dating = next(main, SpeedDatingActivity.class);

        // With no date started, the page must show its taken note and leave her name off the card.
        waitFor("the note that she is taken", () -> dating.findViewById(R.id.ll_robbed).getVisibility() == View.VISIBLE);
        assertTrue(!"Zoe".contentEquals(((TextView) dating.findViewById(R.id.speed_dating_name)).getText()));
    }

    @Test
    public void aTurnOfThePhoneKeepsOneDatingPageForAMan() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUpAndListen(server, "13915400411");
        Peer her = Peer.signUp(server, "13915400412", 2, "Mia");
        her.call("avatar/create", "avatars=mia.jpg");
        assertEquals("ok", her.call("room/start-dating", "").getString("status"));
        SpeedDatingActivity.start(main, String.valueOf(her.uid));
        SpeedDatingActivity dating = next(main, SpeedDatingActivity.class);
        waitFor("her card", () -> "Mia".contentEquals(((TextView) dating.findViewById(R.id.speed_dating_name)).getText()));

        // recreate tears the activity down and builds a new instance, as a configuration change
        // would.
        dating.recreate();
        SpeedDatingActivity turned = waitFor("the page built again", () -> {
            // The new instance is taken as the last entry of the app's own activity list and must
            // not be the old one.
            Activity last = MyApplication.activityList.get(MyApplication.activityList.size() - 1);
            return last instanceof SpeedDatingActivity && last != dating ? (SpeedDatingActivity) last : null;
        });
        waitFor("her card again", () -> "Mia".contentEquals(((TextView) turned.findViewById(R.id.speed_dating_name)).getText()));
        // One child in the fragment container shows that the rebuilt page did not stack a second
        // dating page on the restored one.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fragment_container)).getChildCount());
        her.call("room/end-dating", "");
    }

    /** A new man signs up, allows camera and microphone, and his chat connection is up. */
    private static MainActivity signUpAndListen(ApiServer server, String phone) {
        // Camera, microphone and storage permissions are granted up front so the call screen does
        // not stop to ask for them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MainActivity main = AppHost.signUp(server, phone);
        // The connection counts as up once the app has logged subscribe success under the
        // receiver's tag. ShadowLog keeps those lines for the test to read.
        waitFor("the chat connection", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
        return main;
    }
}
