/*
 * Drives the speed-dating host side for a newly signed-up woman under Robolectric against the
 * ApiServer, with Peer accounts acting as the men and a rival woman who call the server directly.
 * Each test starts in openFromTheNearbyTab, often through openHerDate, which signs her up, waits
 * for her chat connection and builds SpeedDatingActivity from the intent the nearby tab starts.
 * Progress is read from the shared static MyApplication.SpeedDatingState, from visible views and
 * from what the server answers the peers. Helpers tap with a pause, find dialogs through
 * ShadowDialog and move her date into DatingFloatingService.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LoginSetAgeActivity;
import com.pelvonor.chat.modules.LoginSetNickNameActivity;
import com.pelvonor.chat.modules.UploadingAvatarActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.index.IndexNearbyInTabFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.dialog.RobToChatDialog;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.ApiServer;
import stubserver.Peer;

/** The woman's side of speed dating: her start page, her cover, her dating open and closed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpeedDatingPushFragmentTest {

    @Test
    public void aWomanSetsHerCoverOpensHerDateAndTakesACallFromIt() throws Exception {
        // The returned ApiServer is where each Peer account in the test is signed up.
        ApiServer server = AppHost.start();
        ActivityController<SpeedDatingActivity> screen = openFromTheNearbyTab(server, "13915000021");
        SpeedDatingActivity dating = screen.get();
        Peer him = Peer.signUp(server, "13915000022", 1, "Tom");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        TextView coverLabel = dating.findViewById(R.id.tv_change_bg);
        // The label reads add_cover until she has a cover; its switch to change_cover below is the
        // sign the pick took effect.
        waitFor("her cover page", () -> dating.getString(R.string.add_cover).contentEquals(coverLabel.getText()));

        // The cover is picked in the system's picker, which covers her page meanwhile.
        click(dating, R.id.cl_avatar_container);
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(dating).getNextStartedActivity());
        // The page is paused, stopped and restarted before the result is handed back, then
        // resumed, so the result arrives between restart and resume, as when a picker covers the
        // page and returns.
        screen.pause().stop();
        screen.restart();
        Shadows.shadowOf(dating).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(dating))));
        screen.resume();
        waitFor("her new cover", () -> dating.getString(R.string.change_cover).contentEquals(coverLabel.getText()));
        // Start is tapped only once the shared state is back at STATE_CREATED_ROOM.
        waitFor("her page ready again", () -> MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_CREATED_ROOM);

        // This first start tap is made with the agreement unticked; the expected outcome is the
        // agreement toast, not an open date.
        tap(dating, R.id.tv_start);
        assertEquals(dating.getString(R.string.read_and_agree_anchor_agreement), AppHost.lastToast());
        assertEquals(2, MyApplication.SpeedDatingState);
        ((CheckBox) dating.findViewById(R.id.cb_agreement)).setChecked(true);
        tap(dating, R.id.tv_start);
        // Once her date is open, the waiting status shows and the start button is gone.
        waitFor("her date open", () -> MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING);
        assertEquals(View.VISIBLE, dating.findViewById(R.id.tv_waiting_status).getVisibility());
        assertEquals(View.GONE, dating.findViewById(R.id.tv_start).getVisibility());
        // Joining her from the index returns her card: its id must be her uid, and its
        // dating_cover must equal the non-empty room_cover the server reports for her, so the
        // picked cover reached the server.
        JSONObject card = him.call("room/join-dating-from-index", "to_uid=" + me);
        assertEquals(me, card.getString("id"));
        String cover = him.call("user/info", "uid=" + me + "&infos=room_cover").getString("room_cover");
        assertTrue(!cover.isEmpty());
        assertEquals(cover, card.getString("dating_cover"));

        // He calls her from her date; when he hangs up she is back on her dating page, her date closed.
        assertEquals("ok", him.call("coin/chat-to", "to_uid=" + me + "&type=video&created_in=dating&created_from=dating").getString("status"));
        // next returns the call screen her dating page started; the call is answered with the
        // receive button.
        AVChatActivity call = next(dating, AVChatActivity.class);
        click(call, R.id.receive);
        // He hangs up only after AVChatController reports eAVChatEstablish.
        waitFor("the call to connect", () -> AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish);
        him.call("coin/chat-end", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
        // On closing, the call screen starts SpeedDatingActivity again; afterwards the state is 0
        // and a new join is refused with dating_busy, so her date ended with the call.
        assertEquals(SpeedDatingActivity.class.getName(),
                waitFor("her dating page again", () -> Shadows.shadowOf(call).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(0, MyApplication.SpeedDatingState);
        assertEquals("dating_busy", him.call("room/join-dating-from-index", "to_uid=" + me).getString("err_code"));
    }

    @Test
    public void herDateEndsFromTheCloseMenuAndThePageClosesAfterIt() throws Exception {
        ApiServer server = AppHost.start();
        SpeedDatingActivity dating = openFromTheNearbyTab(server, "13915000025").get();
        Peer him = Peer.signUp(server, "13915000026", 1, "Max");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        ((CheckBox) dating.findViewById(R.id.cb_agreement)).setChecked(true);
        tap(dating, R.id.tv_start);
        waitFor("her date open", () -> MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING);

        // With her date open, the close button shows a bottom sheet; picking exit_speed ends the
        // date but keeps the page, with start visible again.
        tap(dating, R.id.iv_close);
        pickFromTheSheet(dating.getString(R.string.exit_speed));
        assertEquals(View.VISIBLE, dating.findViewById(R.id.tv_start).getVisibility());
        assertEquals(2, MyApplication.SpeedDatingState);
        // The join is retried until the server answers dating_busy; call is used because a waitFor
        // lambda cannot throw Peer.call's checked exception.
        waitFor("her date closed", () -> "dating_busy".equals(
                call(him, "room/join-dating-from-index", "to_uid=" + me).getString("err_code")));

        // With no date open, the close button finishes the page at once and leaves the state at 0.
        tap(dating, R.id.iv_close);
        assertTrue(dating.isFinishing());
        assertEquals(0, MyApplication.SpeedDatingState);
    }

    @Test
    public void onHerDateSheTakesTheOfferOfAManWaitingInTheVideoMatchAndHeCallsHer() throws Exception {
        ApiServer server = AppHost.start();
        SpeedDatingActivity dating = openHerDate(server, "13915000027");
        Peer him = Peer.signUp(server, "13915000028", 1, "Leo");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());

        // Starting his video match must report at least one woman offered; her offer dialog must
        // then carry his uid.
        assertTrue(him.call("room/start-video-match", "").getIntValue("offered") > 0);
        RobToChatDialog offer = theOffer();
        assertEquals(String.valueOf(him.uid), offer.getData().getId());
        offer.findViewById(R.id.tv_take_in).performClick();
        // Taking the offer is checked from his side: the video_match message he hears names her
        // uid as match_uid.
        assertEquals(me, him.heard("video_match").getJSONObject("data").getString("match_uid"));
        waitFor("the offer to close", () -> !offer.isShowing());

        assertEquals("ok", him.call("coin/chat-to", "to_uid=" + me + "&type=video&created_in=video_match&created_from=video_match").getString("status"));
        // The call screen is started on the application rather than on her page, so the
        // application's started activities are drained here; intents that are not AVChatActivity,
        // or have no component, are skipped and consumed.
        Intent ring = waitFor("her call screen to be started", () -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (AVChatActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
            }
            return null;
        });
        // Built from that intent, the screen must be ringing, with the controller at
        // eAVChatInvited; his chat-cancel must then close it without her answering.
        AVChatActivity call = Robolectric.buildActivity(AVChatActivity.class, ring).setup().get();
        assertEquals(AVChatController.AVChatStatus.eAVChatInvited, AVChatController.getInstance().mAvChatStatus);
        him.call("coin/chat-cancel", "to_uid=" + me + "&type=video");
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void anOfferTakenByAnotherWomanIsWithdrawnAndCannotBeTaken() throws Exception {
        ApiServer server = AppHost.start();
        openHerDate(server, "13915000029");
        Peer him = Peer.signUp(server, "13915000030", 1, "Ian");
        Peer rival = Peer.signUp(server, "13915000031", 2, "Eve");

        him.call("room/start-video-match", "");
        RobToChatDialog offer = theOffer();
        // The rival connects to his match first; her offer must then close, and a second connect
        // to the same match is refused with match_gone.
        assertEquals("ok", rival.call("room/connect-video-match", "uid=" + him.uid).getString("status"));
        waitFor("the offer withdrawn", () -> !offer.isShowing());
        assertEquals("match_gone", rival.call("room/connect-video-match", "uid=" + him.uid).getString("err_code"));
    }

    @Test
    public void herDateGoesOnInAFloatingWindowAndATapOnItBringsHerBack() throws Exception {
        ApiServer server = AppHost.start();
        SpeedDatingActivity dating = openHerDate(server, "13915000032");
        Peer him = Peer.signUp(server, "13915000033", 1, "Ben");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        // While her date floats, the state is 3 and he can still join her from the index, so her
        // date stays open; he then refuses.
        View window = floatHerDate(dating);
        assertEquals(3, MyApplication.SpeedDatingState);
        assertEquals(me, him.call("room/join-dating-from-index", "to_uid=" + me).getString("id"));
        him.call("room/refuse-dating", "");

        // A short tap on her picture in the window (not on its close word).
        window.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // The window view hangs on the shadow window manager without a layout pass, so it is
        // measured by hand (exactly 400 wide, at most 800 high) and laid out at the origin, giving
        // the picture real bounds.
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        View picture = window.findViewById(R.id.textureView);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        // The tap aims at the centre of the texture view: a picture at (0, 100) sized 400 by 300
        // is hit at (200, 250).
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make one short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent back = waitFor("her date page again", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The page is started with from=floating; built from that intent, it must resume her date,
        // show the waiting status and clear the floating flag.
        assertEquals("floating", back.getStringExtra("from"));
        SpeedDatingActivity again = Robolectric.buildActivity(SpeedDatingActivity.class, back).setup().get();
        waitFor("her date going on again", () -> MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_waiting_status).getVisibility());
        assertTrue(!MyApplication.getInstance().mIsSpeedDatingFloatWindow);
    }

    @Test
    public void theCloseWordOnTheFloatingWindowEndsHerDate() throws Exception {
        ApiServer server = AppHost.start();
        SpeedDatingActivity dating = openHerDate(server, "13915000034");
        Peer him = Peer.signUp(server, "13915000035", 1, "Roy");
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        View window = floatHerDate(dating);

        // The close word ends the date through the page. It starts SpeedDatingActivity with action
        // end_dating; built from that intent, the page returns to its start page at
        // STATE_CREATED_ROOM, and the server then refuses joins with dating_busy.
        window.findViewById(R.id.close).performClick();
        Intent back = waitFor("her date page again", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("end_dating", back.getStringExtra("action"));
        SpeedDatingActivity again = Robolectric.buildActivity(SpeedDatingActivity.class, back).setup().get();
        waitFor("her start page", () -> again.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE
                && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_CREATED_ROOM);
        waitFor("her date closed", () -> "dating_busy".equals(
                call(him, "room/join-dating-from-index", "to_uid=" + me).getString("err_code")));
    }

    @Test
    public void aWomanSignsUpOnlyWithAnAvatar() throws Exception {
        ApiServer server = AppHost.start();
        Peer him = Peer.signUp(server, "13915000024", 1, "Sam");
        GenderSelectActivity gender = AppHost.toGenderSelect(server, "13915000023");
        click(gender, R.id.iv_femle);
        click(gender, R.id.tv_next);
        UploadingAvatarActivity upload = next(gender, UploadingAvatarActivity.class);

        // Next without an avatar must only toast upload_acatar and start no screen.
        click(upload, R.id.tv_next);
        assertEquals(upload.getString(R.string.upload_acatar), AppHost.lastToast());
        assertNull(Shadows.shadowOf(upload).peekNextStartedActivity());

        MainActivity main = afterTheAvatar(upload);
        // The avatar the server reports for her, read through his account, must be non-empty and
        // equal the stored one; the stored gender must be 2 and MainActivity must stay open.
        String avatar = him.call("user/info", "uid=" + PreferenceManager.getInstance().getUserId() + "&infos=avatar").getString("avatar");
        assertTrue(!avatar.isEmpty());
        assertEquals(avatar, PreferenceManager.getInstance().getUserAvatar());
        assertEquals(2, PreferenceManager.getInstance().getUserGender());
        assertTrue(!main.isFinishing());
    }

    /** A new woman signs up, allows camera, microphone and location, and opens speed dating from the nearby tab. */
    private static ActivityController<SpeedDatingActivity> openFromTheNearbyTab(ApiServer server, String phone) throws Exception {
        // Granting camera, microphone, storage and location up front makes the app's permission
        // checks pass without prompting.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Log.setDebug(true); // the app's log tells when its chat connection has subscribed
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE; // as in a new process: an earlier test may have left a date open
        GenderSelectActivity gender = AppHost.toGenderSelect(server, phone);
        click(gender, R.id.iv_femle);
        click(gender, R.id.tv_next);
        MainActivity main = afterTheAvatar(next(gender, UploadingAvatarActivity.class));
        // The page is opened only after the MqttReceiver log shows a subscribe success, so her
        // chat connection is up before any later step needs it.
        waitFor("the chat connection", () -> ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
        click(main, R.id.tab_nearby);
        // The speed-dating entry is clicked only once a visible IndexNearbyInTabFragment is
        // attached.
        waitFor("the nearby page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexNearbyInTabFragment && f.isVisible()) return true;
            }
            return false;
        });
        click(main, R.id.cl_supei_container);
        Intent intent = waitFor("speed dating to be started", () -> Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(SpeedDatingActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here; the
        // controller is returned so a caller can drive the page's lifecycle.
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class, intent).setup();
        SpeedDatingActivity dating = screen.get();
        // Ready means SpeedDatingPushFragment is attached under its tag and the state has reached
        // STATE_CREATED_ROOM.
        waitFor("her start page", () -> dating.getSupportFragmentManager().findFragmentByTag("SpeedDatingPushFragment") != null
                && MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_CREATED_ROOM);
        return screen;
    }

    /** A new woman opens her date from the nearby tab, with the agreement ticked. */
    private static SpeedDatingActivity openHerDate(ApiServer server, String phone) throws Exception {
        SpeedDatingActivity dating = openFromTheNearbyTab(server, phone).get();
        ((CheckBox) dating.findViewById(R.id.cb_agreement)).setChecked(true);
        tap(dating, R.id.tv_start);
        waitFor("her date open", () -> MyApplication.SpeedDatingState == SpeedDatingConstants.STATE_START_DATING);
        return dating;
    }

    /** The offer of a man waiting in the video match, showing over her date. */
    private static RobToChatDialog theOffer() {
        // Only a showing RobToChatDialog whose data is set is returned, so a dialog shown before
        // its offer data is filled in does not count.
        return waitFor("the offer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof RobToChatDialog && d.isShowing() && ((RobToChatDialog) d).getData() != null ? (RobToChatDialog) d : null;
        });
    }

    /** She minimizes her date: her page closes and her date goes on in a floating window, which is returned. */
    private static View floatHerDate(SpeedDatingActivity dating) throws Exception {
        // Overlays are reported as allowed before iv_float is tapped.
        ShadowSettings.setCanDrawOverlays(true);
        tap(dating, R.id.iv_float);
        assertTrue(dating.isFinishing());
        // Started services are drained until DatingFloatingService's intent appears; other service
        // intents are consumed.
        Intent started = waitFor("the floating window", () -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (DatingFloatingService.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        // The service is created and given its start command by hand, with flags 0 and start id 1,
        // since the start is only recorded.
        Robolectric.buildService(DatingFloatingService.class, started).create().startCommand(0, 1);
        // The floating window is the view, among those added to the shadow window manager, that
        // holds a textureView.
        return waitFor("the window shown", () -> {
            List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                    RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
            for (View v : views) {
                if (v.findViewById(R.id.textureView) != null) return v;
            }
            return null;
        });
    }

    /** A woman's sign-up from her avatar page on: she picks her avatar, takes the offered nickname and age. */
    public static MainActivity afterTheAvatar(UploadingAvatarActivity upload) throws Exception {
        click(upload, R.id.sdv_avatar);
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(upload).getNextStartedActivity());
        Shadows.shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(upload))));
        // The private fileName field is read by reflection, and the test waits until it is
        // non-empty before going on.
        Field uploaded = UploadingAvatarActivity.class.getDeclaredField("fileName");
        uploaded.setAccessible(true);
        waitFor("her avatar uploaded", () -> {
            try {
                return !TextUtils.isEmpty((String) uploaded.get(upload));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click(upload, R.id.tv_next);
        LoginSetNickNameActivity nickname = next(upload, LoginSetNickNameActivity.class);
        ((EditText) nickname.findViewById(R.id.et_input)).setText("Ava" + PreferenceManager.getInstance().getUserId());
        click(nickname, R.id.tv_next);
        LoginSetAgeActivity age = next(nickname, LoginSetAgeActivity.class);
        // The age is taken as offered; the last next must open MainActivity.
        click(age, R.id.tv_next);
        return next(age, MainActivity.class);
    }

    /** A small picture in her gallery. */
    private static File picture(Activity activity) throws Exception {
        // The file is always cover.png in the cache dir, overwritten on each call, holding a 16 by
        // 16 ARGB_8888 bitmap written as a PNG at quality 100.
        File photo = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** A tap on her start page, which ignores taps closer than two seconds of wall time. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // 2100 ms of real sleep is longer than the two seconds, so every tap lands outside the
        // window in which taps are ignored.
        Thread.sleep(2100);
        click(activity, id);
    }

    /** Taps the item with this text in the bottom sheet now showing. */
    private static void pickFromTheSheet(String item) {
        Dialog sheet = waitFor("the sheet", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The sheet is the latest dialog that is showing and holds an itemLayout.
            return d != null && d.isShowing() && d.findViewById(R.id.itemLayout) != null ? d : null;
        });
        ViewGroup items = sheet.findViewById(R.id.itemLayout);
        // Only direct TextView children of itemLayout whose text matches exactly are considered;
        // the first is clicked, and if none matches the test fails.
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof TextView && item.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the sheet");
    }

    /**
     * Wraps Peer.call for use in waitFor lambdas by turning any exception into an AssertionError.
     */
    private static JSONObject call(Peer p, String path, String query) {
        try {
            return p.call(path, query);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
