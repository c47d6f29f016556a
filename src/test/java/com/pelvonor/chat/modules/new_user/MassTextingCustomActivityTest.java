/*
 * Tests the custom greeting screen, whose list shows three slots and whose title counts how many
 * are set, with voice and picture greetings saved to the stub server. Recording runs under the
 * Microphone shadow from ChatMediaTest named in @Config, and the voice tests grant the audio and
 * storage permissions before recording. The voice and picture tests go from a slot to the editing
 * screen and back, then read the slots the server keeps through settings and the stored file
 * through StoredObjects. The short-recording and leave-while-recording tests open the voice screen
 * directly.
 */
package com.pelvonor.chat.modules.new_user;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.dynamic.MomentsTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatMediaTest;
import com.tencent.qcloud.timchat.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiServer;
import stubserver.StoredObjects;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ChatMediaTest.Microphone.class)
public class MassTextingCustomActivityTest {

    @Test
    public void aVoiceGreetingIsRecordedUploadedAndCountsAsSet() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13900001361");
        // The permissions are granted before the screens open, so recording and file access are
        // allowed when the voice screen asks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.tab_me);
        click(main, R.id.icon_sayhi);
        // The greeting screen is reached from the me tab's say-hi icon; ChatMediaTest.started
        // takes it as the screen main started.
        MassTextingCustomActivity custom = ChatMediaTest.started(main, MassTextingCustomActivity.class);
        RecyclerView slots = custom.findViewById(R.id.rc_custom);
        // MomentsTest.frame runs on each poll of the wait, which ends once all three slots are
        // children of the list.
        waitFor("the three slots", () -> {
            MomentsTest.frame(custom);
            return slots.getChildCount() == 3;
        });
        // The title reads 0/3 because the fresh user has no slot set.
        assertEquals(custom.getString(R.string.quick_messages) + " (0/3)", custom.mTitle_bar.getIvTitle().getText().toString());
        // Neither audit status is shown on any of the three slots, as nothing has been uploaded
        // yet.
        for (int i = 0; i < 3; i++) {
            assertFalse(slots.getChildAt(i).findViewById(R.id.tv_audit_status).isShown());
            assertFalse(slots.getChildAt(i).findViewById(R.id.tv_voice_audit_status).isShown());
        }

        // Advancing the paused main looper's clock by 1100 ms lets timed tasks queued since the
        // screen opened run before the slot is tapped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The slot at index 2, the third, is tapped; it opens the voice screen, and the saved slot
        // is read back at the same index.
        slots.getChildAt(2).findViewById(R.id.cl_container).performClick();
        UploadTheVoiceActivity voice = next(custom, UploadTheVoiceActivity.class);
        click(voice, R.id.iv_start_recording);
        // The loop spans 5.5 seconds of real time and idles the looper every 50 ms, so the
        // recording passes the five-second minimum that the short-recording test checks; the
        // stored length is asserted to be at least 5.
        long end = System.currentTimeMillis() + 5500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        click(voice, R.id.iv_stop_recording);
        ((EditText) voice.findViewById(R.id.et_content)).setText("listen to me");
        // The screen finishing after confirm marks the upload and save as done, and the upload
        // toast is checked only then.
        click(voice, R.id.iv_record_confirm);
        waitFor("the greeting saved", voice::isFinishing);
        assertEquals(voice.getString(R.string.upload_suc), AppHost.lastToast());

        // A new instance of the greeting screen loads the slots from the server again, so its
        // title reaching 1/3 shows the save was stored, not only shown.
        MassTextingCustomActivity again = Robolectric.buildActivity(MassTextingCustomActivity.class).setup().get();
        waitFor("one slot set", () -> (again.getString(R.string.quick_messages) + " (1/3)").equals(again.mTitle_bar.getIvTitle().getText().toString()));
        // Index 2 of info matches the third slot tapped; its type must be 3 with the typed
        // content, and its filename keys a file in StoredObjects whose bytes must not be empty.
        JSONObject slot = settings().getJSONArray("info").getJSONObject(2);
        assertEquals("3", slot.getString("type"));
        assertEquals("listen to me", slot.getString("content"));
        assertTrue(slot.getIntValue("length") >= 5);
        assertTrue(StoredObjects.get(slot.getString("filename")).length > 0);
    }

    @Test
    public void aPictureGreetingIsPickedCroppedUploadedAndSaved() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001363");
        MassTextingCustomActivity custom = Robolectric.buildActivity(MassTextingCustomActivity.class).setup().get();
        RecyclerView slots = custom.findViewById(R.id.rc_custom);
        waitFor("the three slots", () -> {
            MomentsTest.frame(custom);
            return slots.getChildCount() == 3;
        });
        // ChatMediaTest.png gives a picture file, which is handed back below as the picker's
        // result.
        File picture = ChatMediaTest.png(custom, "smile.png");

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        slots.getChildAt(1).findViewById(R.id.cl_container).performClick();
        // The slot tap starts a picker; its intent is taken from the activity's shadow, and
        // receiveResult answers it with RESULT_OK and the file's URI, as a picker would.
        Intent pick = waitFor("the picker", () -> Shadows.shadowOf(custom).getNextStartedActivity());
        Shadows.shadowOf(custom).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The edit screen opens once the picture comes back; its add button saves text and
        // picture, which the server then holds at index 1 with type 2.
        MassTextingEditActivity edit = next(custom, MassTextingEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("say cheese");
        click(edit, R.id.tv_add);
        waitFor("the greeting saved", edit::isFinishing);

        JSONObject slot = settings().getJSONArray("info").getJSONObject(1);
        assertEquals("2", slot.getString("type"));
        assertEquals("say cheese", slot.getString("content"));
        assertTrue(StoredObjects.get(slot.getString("filename")).length > 0);
    }

    @Test
    public void aVoiceGreetingShorterThanFiveSecondsIsDropped() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001362");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadTheVoiceActivity voice = Robolectric.buildActivity(UploadTheVoiceActivity.class).setup().get();
        click(voice, R.id.iv_start_recording);
        // Stopping right after starting gives a recording far under five seconds.
        click(voice, R.id.iv_stop_recording);

        // The too-short toast is shown, the start button is back and confirm stays hidden, so the
        // short recording cannot be uploaded.
        assertEquals(voice.getString(R.string.audio_duration_not_enough), AppHost.lastToast());
        assertTrue(voice.findViewById(R.id.iv_start_recording).isShown());
        assertFalse(voice.findViewById(R.id.iv_record_confirm).isShown());
        // The third slot's setting_id is still 0, as it is for a fresh user.
        assertEquals(0, settings().getJSONArray("info").getJSONObject(2).getIntValue("setting_id"));
    }

    @Test
    public void leavingTheVoiceScreenWhileRecordingStopsTheMicrophone() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13900001364");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so the screen can be taken through pause, stop and destroy by
        // hand, the way leaving it does.
        ActivityController<UploadTheVoiceActivity> screen = Robolectric.buildActivity(UploadTheVoiceActivity.class).setup();
        click(screen.get(), R.id.iv_start_recording);
        assertTrue(screen.get().findViewById(R.id.iv_stop_recording).isShown());
        // finish and the lifecycle steps run while recording is still going, since stop was never
        // clicked.
        screen.get().finish();
        screen.pause().stop().destroy();

        // The microphone, once stopped, leaves what it took down in the voice file.
        File[] taken = new File(FileUtil.getCache()).listFiles((dir, name) -> name.startsWith("voice_"));
        // Exactly one voice_ file, holding bytes, shows that teardown ended the one recording that
        // was started and kept what it took down.
        assertEquals(1, taken.length);
        assertTrue(taken[0].length() > 0);
    }

    /** The greeting slots as the server keeps them for the user logged in. */
    private static JSONObject settings() {
        // The Volley callback fills the reference, and the empty error listener leaves it null, so
        // a failed request keeps the wait from ending; the answer's info array lists the slots by
        // index.
        AtomicReference<JSONObject> got = new AtomicReference<>();
        MySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(
                ApiUtils.getAccostSetting(), null, r -> got.set(JSONObject.parseObject(r.toString())), e -> { }));
        return waitFor("the greeting slots", got::get);
    }
}
