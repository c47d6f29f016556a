package com.pelvonor.chat.modules.videoauth;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.benqu.demo.wutasdk.WTBeauty;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import wseemann.media.FFmpegMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {VideoAuthTest.Camera.class, VideoAuthTest.Decoder.class},
        instrumentedPackages = {"com.benqu.demo.wutasdk", "wseemann.media"})
public class VideoAuthTest {

    /** Stand-in for the camera (there is none here): the recording writes a few bytes into the file it is given. */
    @Implements(WTBeauty.class)
    public static class Camera {
        @Implementation
        protected void startRecordFile(String filename) throws IOException {
            try (FileOutputStream out = new FileOutputStream(filename)) {
                out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            }
        }
    }

    /** Stand-in for the video decoder: a recorded file gives an unrotated first frame. */
    @Implements(FFmpegMediaMetadataRetriever.class)
    public static class Decoder {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(String key) {
            return FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION.equals(key) ? "0" : null;
        }

        @Implementation
        protected Bitmap getFrameAtTime() {
            return new File(path).length() > 0 ? Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888) : null;
        }
    }

    @After
    public void logOut() {
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
    }

    @Test
    public void aCheckedUserRecordsAndSubmitsTheAuthVideoWhichTheServerKeeps() throws Exception {
        ApiServer server = AppHost.start();
        MainActivity main = AppHost.signUp(server, "13919000191");
        Fixtures.realPersonPassed(server, "13919000191");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.tab_me);
        click(main, R.id.icon_video);
        RealVideoAuthActivity auth = next(main, RealVideoAuthActivity.class);
        waitFor("the real-person state", () -> (int) ReflectionHelpers.getField(auth, "mRealPersonState") == 1);

        click(auth, R.id.sdv_cover);
        Intent started = waitFor("the recorder", () -> Shadows.shadowOf(auth).getNextStartedActivity());
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, started).setup().get();
        click(record, R.id.record_btn);
        // The recorder times the take by the wall clock and stops only past six seconds.
        TextView time = record.findViewById(R.id.record_times);
        waitFor("seven seconds of recording", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return time.getText().toString().matches("([7-9]|1[0-4])s");
        });
        click(record, R.id.record_stop);
        waitFor("the preview", () -> record.findViewById(R.id.fl_preview_container).getVisibility() == View.VISIBLE);
        click(record, R.id.ll_upload);
        waitFor("the submit", record::isFinishing);
        Shadows.shadowOf(auth).receiveResult(started, Shadows.shadowOf(record).getResultCode(),
                Shadows.shadowOf(record).getResultIntent());
        TextView status = auth.findViewById(R.id.tv_status);
        assertEquals(auth.getString(R.string.pending), status.getText().toString());

        // Opened again, the screen shows the video the server now holds (no reviewer here: passed as made).
        click(main, R.id.icon_video);
        RealVideoAuthActivity again = next(main, RealVideoAuthActivity.class);
        TextView shown = again.findViewById(R.id.tv_status);
        waitFor("the stored video", () -> shown.getVisibility() == View.VISIBLE
                && again.getString(R.string.change).equals(shown.getText().toString()));
    }
}
