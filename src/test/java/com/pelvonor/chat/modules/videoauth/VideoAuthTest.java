/*
 * Runs the real-person video check as a user would: a checked user opens it from the me tab,
 * records for more than six seconds, uploads, and sees the status change. Robolectric does not
 * launch activities that are started from other activities, so the test builds the recorder from
 * the intent the auth screen started. It then hands the recorder's result back by hand. Reopening
 * the screen then shows what the stub ApiServer stored. A signed-in token and user id persist in
 * PreferenceManager, so the @After step clears them.
 */
package com.pelvonor.chat.modules.videoauth;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoAuthTest {

    /** Lets a recording run past six seconds, which the recorders time by the wall clock and show in time. */
    public static void recordPastSixSeconds(TextView time) {
        // Each poll moves the main looper one second forward, then matches the whole label against
        // a number from 7 to 14 followed by non-digits. For example "8s" passes, while "6s", "15s"
        // and "07s" do not, so the poll keeps going.
        waitFor("seven seconds of recording", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return time.getText().toString().matches("([7-9]|1[0-4])\\D+");
        });
    }

    @After
    public void logOut() {
        // JUnit runs this after every test, failed ones included, so a later test does not start
        // signed in as this user.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void aCheckedUserRecordsAndSubmitsTheAuthVideoWhichTheServerKeeps() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000191");
        // Makes the stub server treat this number as having passed the real-person step before the
        // auth screen is opened.
        Fixtures.realPersonPassed(server, "13919000191");
        // Grants camera, microphone and storage to the application up front, through its shadow.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.tab_me);
        click(main, R.id.icon_video);
        RealVideoAuthActivity auth = next(main, RealVideoAuthActivity.class);
        // Reads the private field mRealPersonState by reflection and waits for the value 1 before
        // the cover is tapped.
        waitFor("the real-person state", () -> (int) ReflectionHelpers.getField(auth, "mRealPersonState") == 1);

        click(auth, R.id.sdv_cover);
        // getNextStartedActivity gives null until something is started, which keeps waitFor
        // polling. The returned intent is used twice: to build the recorder and to match the
        // result.
        Intent started = waitFor("the recorder", () -> Shadows.shadowOf(auth).getNextStartedActivity());
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, started).setup().get();
        click(record, R.id.record_btn);
        recordPastSixSeconds(record.findViewById(R.id.record_times));
        click(record, R.id.record_stop);
        waitFor("the preview", () -> record.findViewById(R.id.fl_preview_container).getVisibility() == View.VISIBLE);
        click(record, R.id.ll_upload);
        waitFor("the submit", record::isFinishing);
        // receiveResult finds the request by the same started intent, then delivers the recorder's
        // result code and data to auth as a real return would.
        Shadows.shadowOf(auth).receiveResult(started, Shadows.shadowOf(record).getResultCode(),
                Shadows.shadowOf(record).getResultIntent());
        TextView status = auth.findViewById(R.id.tv_status);
        // Right after submitting, the status label must read the pending string.
        assertEquals(auth.getString(R.string.pending), status.getText().toString());

        // Opened again, the screen shows the video the server now holds (no reviewer here: passed as made).
        click(main, R.id.icon_video);
        RealVideoAuthActivity again = next(main, RealVideoAuthActivity.class);
        TextView shown = again.findViewById(R.id.tv_status);
        // The second screen loads its state from the server, so the test polls until the status is
        // visible and reads the change string.
        waitFor("the stored video", () -> shown.getVisibility() == View.VISIBLE
                && again.getString(R.string.change).equals(shown.getText().toString()));
    }
}
