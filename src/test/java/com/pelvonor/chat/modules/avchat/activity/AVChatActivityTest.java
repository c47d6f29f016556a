/*
 * Exercises the video-call screen AVChatActivity end to end against the API server from
 * AppHost.start(). A man signs up and waits for his chat connection, and a woman signs up as a
 * Peer. Calls are placed from her homepage, or by her through coin/chat-to. Her Peer calls
 * (chat-start, chat-refuse, chat-end, dating-send) act as her side, her.heard reads what reached
 * her, and the AVChatController status is read to follow each call through calling or invited,
 * established, and idle. Two helpers reach the call engine's listener and send raw touches.
 */
package com.pelvonor.chat.modules.avchat.activity;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatMediaTest;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AVChatActivityTest {

    /**
     * The controller singleton whose mAvChatStatus field the tests read to follow a call's state.
     */
    private static final AVChatController CALLS = AVChatController.getInstance();

    /**
     * Native graphics mode lets the blurred avatar actually be drawn, so its pixels can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoCallFromAHomepageRingsConnectsAndHangsUp() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000001");
        Peer her = Peer.signUp(server, "13915000002", 2, "Lily");
        // Her avatar: red on the left, blue on the right.
        Bitmap sharp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(0xFFFF0000);
        // Turns the right half blue: the 512 pixels are 16 columns by 32 rows, so p=17 sets (17,
        // 1) and p=511 sets (31, 31), which leaves columns 0 to 15 red.
        for (int p = 0; p < 512; p++) sharp.setPixel(16 + p % 16, p / 16, 0xFF0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sharp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is uploaded under her avatar path and then made her avatar through
        // avatar/create.
        her.upload("avatar/" + her.uid + ".png", png.toByteArray());
        her.call("avatar/create", "avatars=avatar/" + her.uid + ".png");
        HomepageActivity home = homepageOf(her);

        // Tapping the dating button on her homepage places a video call; she then hears a chat_to
        // whose from_uid is the signed-up user.
        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        JSONObject ring = her.heard("chat_to");
        assertEquals(String.valueOf(PreferenceManager.getInstance().getUserId()), ring.getString("from_uid"));
        // The caller's side waits for her to answer, with the waiting note shown.
        assertEquals(AVChatController.AVChatStatus.eAVChatCalling, CALLS.mAvChatStatus);
        assertEquals(call.getString(R.string.avchat_iswaiting_recieve),
                ((TextView) call.findViewById(R.id.avchat_invited_tv)).getText().toString());
        TextView name = call.findViewById(R.id.speed_loading_name);
        waitFor("her name on the call screen", () -> "Lily".contentEquals(name.getText()));
        // Behind it, once faded in, her avatar blurred: on its red side some blue, and none of the grey beneath.
        View background = call.findViewById(R.id.speed_loading_bg);
        // A bitmap the size of the background, which each check draws into again.
        Bitmap shown = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        // Polls until the middle of the left edge is no longer the plain grey, then idles one more
        // second so the fade-in has finished before the pixel is judged.
        waitFor("her avatar behind", () -> {
            background.draw(new Canvas(shown));
            return shown.getPixel(0, shown.getHeight() / 2) != 0xFF444444;
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        background.draw(new Canvas(shown));
        int left = shown.getPixel(0, shown.getHeight() / 2);
        // The left edge was pure red in the avatar, so the blur has to mix in some blue while red
        // still leads, with no green at all; the hex value is the failure message.
        assertTrue(Integer.toHexString(left), Color.green(left) == 0 && Color.red(left) > Color.blue(left) && Color.blue(left) > 0);

        // Her accepting through chat-start moves the call to established, after which the video
        // container and bottom controls show.
        assertEquals("ok", her.call("coin/chat-start", "to_uid=" + ring.getString("from_uid") + "&type=video").getString("status"));
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);
        assertEquals(View.VISIBLE, call.findViewById(com.fy.tablayout.R.id.container).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.avchat_video_bottom_control).getVisibility());
        RecyclerView messages = call.findViewById(R.id.messageListView);
        // Counts the message list's items once its adapter is set, so her message shows up as one
        // more item.
        int before = waitFor("the call's message list", messages::getAdapter).getItemCount();
        assertEquals("ok", her.call("room/dating-send", "id=" + ring.getString("from_uid") + "&content=hello").getString("status"));
        waitFor("her message in the call", () -> messages.getAdapter().getItemCount() > before);

        // Hanging up finishes the screen at once, returns the controller to idle, and sends her a
        // chat_end from him.
        click(call, R.id.avchat_video_logout);
        assertTrue(call.isFinishing());
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, CALLS.mAvChatStatus);
        assertEquals(ring.getString("from_uid"), her.heard("chat_end").getString("from_uid"));
    }

    @Test
    public void aRefusedCallClosesTheCallScreenWithANote() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000003");
        Peer her = Peer.signUp(server, "13915000004", 2, "Rose");
        HomepageActivity home = homepageOf(her);

        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        JSONObject ring = her.heard("chat_to");
        // Her refusal alone has to close the screen, idle the controller and toast the refusal
        // note.
        her.call("coin/chat-refuse", "to_uid=" + ring.getString("from_uid") + "&type=video&action=default");

        waitFor("the call screen to close", call::isFinishing);
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, CALLS.mAvChatStatus);
        assertEquals(call.getString(R.string.avchat_peer_refused), AppHost.lastToast());
    }

    @Test
    public void aCallNobodyAnswersIsGivenUpAfterAMinute() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000009");
        Peer her = Peer.signUp(server, "13915000010", 2, "Nora");
        HomepageActivity home = homepageOf(her);

        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        her.heard("chat_to");
        // After 59 seconds of looper time the call is still ringing, and one more second gives it
        // up, which pins the timeout between 59 and 60 seconds.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(AVChatController.AVChatStatus.eAVChatCalling, CALLS.mAvChatStatus);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(call.getString(R.string.avchat_no_answer), AppHost.lastToast());
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, CALLS.mAvChatStatus);
        // Giving up also notifies her, as a chat_cancel.
        her.heard("chat_cancel");
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void anIncomingCallRingsIsTakenAndEndsWhenTheCallerHangsUp() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUpAndListen(server, "13915000007");
        Peer her = Peer.signUp(server, "13915000008", 2, "Mia");
        // He takes her call if his own coins cover her price (hers are none), and pays it.
        her.call("user/set-chat-price", "id=3");
        // The recharge gives him coins to cover her price.
        Fixtures.paidRecharge(server, "13915000007", 80);
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());

        // Her call arrives through his chat connection and opens the call screen from the main
        // screen, with the answer buttons showing.
        assertEquals("ok", her.call("coin/chat-to", "to_uid=" + me + "&type=video&created_in=homepage&created_from=homepage").getString("status"));
        AVChatActivity call = next(main, AVChatActivity.class);
        assertEquals(AVChatController.AVChatStatus.eAVChatInvited, CALLS.mAvChatStatus);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_receive).getVisibility());

        // Answering moves the call to established and notifies her with a chat_start from him.
        click(call, R.id.receive);
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);
        assertEquals(me, her.heard("chat_start").getString("from_uid"));

        // Her hanging up closes his screen with the peer-ended note.
        her.call("coin/chat-end", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, CALLS.mAvChatStatus);
        assertEquals(call.getString(R.string.avchat_peer_ended), AppHost.lastToast());
        // After the call, his coins stand at 60 after the recharge of 80, and her money stands at
        // 10.
        assertEquals(60, Fixtures.coins(server, "13915000007"));
        assertEquals(10, her.call("user/info", "infos=money").getLongValue("money"));
    }

    @Test
    public void anIncomingCallIsAnsweredAndHungUpByFingerTapsWithinTheWindow() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = signUpAndListen(server, "13915000015");
        Peer her = Peer.signUp(server, "13915000016", 2, "Ada");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());

        // The same incoming call, but answered and ended by touches through fingerTap, which also
        // requires each button to lie whole in the window.
        her.call("coin/chat-to", "to_uid=" + me + "&type=video&created_in=homepage&created_from=homepage");
        AVChatActivity call = next(main, AVChatActivity.class);
        fingerTap(call, R.id.receive);
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);
        assertEquals(me, her.heard("chat_start").getString("from_uid"));

        fingerTap(call, R.id.avchat_video_logout);
        assertTrue(call.isFinishing());
        assertEquals(me, her.heard("chat_end").getString("from_uid"));
    }

    @Test
    public void aCallerWithTooFewCoinsIsOfferedARechargeAndNoCallStarts() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000005");
        Peer her = Peer.signUp(server, "13915000006", 2, "Iris");
        // Her price is set to id 2 and he has no recharge, so his coins fall short.
        her.call("user/set-chat-price", "id=2");
        HomepageActivity home = homepageOf(her);

        click(home, R.id.ll_home_page_dating);
        waitFor("the recharge offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.rv_sku) != null;
        });
        // No call screen is started and the controller stays idle; only the recharge dialog, found
        // by its rv_sku list, shows.
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());
        assertEquals(AVChatController.AVChatStatus.eAVChatIdle, CALLS.mAvChatStatus);
    }

    @Test
    public void inACallHeInvitesAWomanHeFollowsToHisDatingAndHerCardArrives() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000019");
        // He is given an avatar, which the card later carries as the room cover.
        Fixtures.avatar(server, "13915000019");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        Peer her = Peer.signUp(server, "13915000020", 2, "Kiki");
        HomepageActivity home = homepageOf(her);
        // Following her first puts her on his follows list, where the invite button shows.
        click(home, R.id.iv_fav_status);
        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        her.call("coin/chat-start", "to_uid=" + her.heard("chat_to").getString("from_uid") + "&type=video");
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);

        // privateLetter and then title_2 open his follows tab over the call.
        fingerTap(call, R.id.privateLetter);
        fingerTap(call, R.id.title_2);
        RecyclerView follows = call.findViewById(R.id.room_message_fragment_container).findViewById(R.id.recycler_view);
        // Returns her row's button once the list has a row; a null keeps the wait going.
        TextView invite = waitFor("her row", () -> follows.getChildCount() > 0 ? (TextView) follows.getChildAt(0).findViewById(R.id.btn) : null);
        assertEquals("一键邀请", invite.getText().toString());
        // The button has to lie whole in the window before it is tapped.
        assertTrue(AppHost.wholeInWindow(invite));
        AppHost.tap(invite);
        waitFor("the invitation sent", () -> "已邀请".contentEquals(((TextView) follows.getChildAt(0).findViewById(R.id.btn)).getText()));

        // The card she receives is a share_dating message carrying his id as dating_id and his
        // avatar path as room_cover.
        JSONObject card = ChatMediaTest.heard(her);
        assertEquals("share_dating", card.getJSONObject("data").getString("data_type"));
        JSONObject shown = card.getJSONObject("msg").getJSONObject("data");
        assertEquals(me, shown.getString("dating_id"));
        assertEquals("avatar/" + me + ".png", shown.getString("room_cover"));
        // His follows, when the list loads again, still say she is invited.
        assertEquals("1", her.call("user/info", "uid=" + me + "&infos=fav_list").getJSONArray("fav_list").getJSONObject(0).getString("is_dating_shared"));
        // Her ending the call closes his screen.
        her.call("coin/chat-end", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void inACallHeWritesALineWithAnAmpersandAndItArrivesWhole() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000023");
        Peer her = Peer.signUp(server, "13915000024", 2, "Vera");
        HomepageActivity home = homepageOf(her);
        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        // His id, read from the chat_to she heard.
        String me = her.heard("chat_to").getString("from_uid");
        her.call("coin/chat-start", "to_uid=" + me + "&type=video");
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);

        // saySomething opens an input dialog. The text contains an ampersand, which separates
        // parameters in form encoding, and the row has to end with the whole line.
        fingerTap(call, R.id.saySomething);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("you & me");
        AppHost.tap(input.findViewById(R.id.buttonSendMessage));
        RecyclerView messages = call.findViewById(R.id.messageListView);
        waitFor("his line in the call", () -> {
            // Scans only the rows laid out at this moment, checking each one's content view.
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView row = messages.getChildAt(i).findViewById(R.id.tv_content);
                if (row != null && row.getText().toString().endsWith("you & me")) return true;
            }
            return false;
        });
        her.call("coin/chat-end", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void inACallHerVideoStartsAndEndsAsTheEngineReportsHerInAndOutOfTheRoom() throws Exception {
        ApiServer server = AppHost.start();
        signUpAndListen(server, "13915000025");
        Peer her = Peer.signUp(server, "13915000026", 2, "Zoe");
        HomepageActivity home = homepageOf(her);
        click(home, R.id.ll_home_page_dating);
        AVChatActivity call = next(home, AVChatActivity.class);
        String me = her.heard("chat_to").getString("from_uid");
        her.call("coin/chat-start", "to_uid=" + me + "&type=video");
        waitFor("the call to connect", () -> CALLS.mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);
        // Before her video arrives, the left seat's loading view is showing.
        assertEquals(View.VISIBLE, call.findViewById(R.id.sdv_left).getVisibility());

        // Her entry starts her video, and its first frame ends the seats' loading animations.
        engineListener().onRemoteUserEnterRoom(String.valueOf(her.uid));
        // Idling the main looper runs any work the callback queued before the views are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, call.findViewById(R.id.sdv_left).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.sdv_right).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.vl_big_view).getVisibility());

        // Her leaving takes her video off the screen.
        engineListener().onRemoteUserLeaveRoom(String.valueOf(her.uid), 0);
        ShadowLooper.idleMainLooper();
        // Her leaving, reported with reason 0, takes the big video view away.
        assertEquals(View.GONE, call.findViewById(R.id.vl_big_view).getVisibility());
        her.call("coin/chat-end", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
    }

    /** The listener the app set on the TRTC engine, through which the engine reports the call's room. */
    private static TRTCCloudListener engineListener() throws Exception {
        // Reads the private listener field of the shared TRTCCloud by reflection; getDeclaredField
        // throws NoSuchFieldException if the field is absent, which fails the test rather than
        // passing it.
        Field listener = TRTCCloud.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TRTCCloudListener) listener.get(TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()));
    }

    /** A finger's tap on the middle of a control, which must show whole within the window. */
    private static void fingerTap(Activity activity, int id) {
        // Advances the main looper by 1.1 seconds first, so work posted with shorter delays runs
        // before the touch.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        View window = activity.getWindow().getDecorView();
        View control = activity.findViewById(id);
        int[] at = new int[2];
        // The location in the window, the same coordinates the decor view's dispatchTouchEvent
        // works in.
        control.getLocationInWindow(at);
        assertTrue(activity.getResources().getResourceEntryName(id) + " within the window", AppHost.wholeInWindow(control));
        // The centre of the control: a control 100 wide and 40 high at (20, 300) is tapped at (70,
        // 320).
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point with the same down time, make one tap;
        // idling afterwards runs the click the view posts.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A new man signs up by phone, ends on the main screen, and his chat connection is up. */
    private static MainActivity signUpAndListen(ApiServer server, String phone) {
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        // The wait polls the captured logs for the subscribe-success line, so the subscription
        // comes before any peer call the test makes next.
        MainActivity main = AppHost.signUp(server, phone);
        waitFor("the chat connection", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
        return main;
    }

    /** Her homepage, opened as the lists open it. */
    private static HomepageActivity homepageOf(Peer her) {
        // Passes her uid as the "uid" extra that the homepage is opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("uid", her.uid);
        return Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
    }
}
