/*
 * Covers the video list screen against a stub server and provides two recording helpers for other
 * tests. In the first test, one peer uploads two videos of 65000 and 8000 ms and another likes the
 * second. A third user then opens the owner's list and checks the order, lengths as mm:ss, the
 * like count and the hidden add button. The other two tests open the signed-in user's own list,
 * where the add button shows. One records a take and saves its first frame as the cover; the other
 * returns a file that is no video and expects the cover screen to report that no frame could be
 * taken. Results from the recorder and the cover screen are delivered to the opener by hand with
 * receiveResult.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.videoauth.VideoAuthTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoListTest {

    @Test
    public void anotherUsersPrivateVideosAreListedWithTheirLengthAndLikes() throws Exception {
        ApiServer server = AppHost.start();
        Peer owner = Peer.signUp(server, "13716000051", 2, "林间");
        // Lengths are in milliseconds, so 65000 shows as 01:05 and 8000 as 00:08, the texts the
        // wait and asserts look for.
        owner.call("video/create", "filename=user/" + owner.uid + "/clip1.mp4&cover_filename=user/" + owner.uid
                + "/clip1.jpg&length=65000");
        Peer viewer = Peer.signUp(server, "13716000052", 1, "路人");
        int id = owner.call("video/create", "filename=user/" + owner.uid + "/clip2.mp4&cover_filename=user/" + owner.uid
                + "/clip2.jpg&length=8000").getIntValue("id");
        // The like comes from a different peer than the owner, so the like count of the second
        // video is 1.
        viewer.call("video/like", "id=" + id);
        // Signing the app in as a third user makes the list someone else's, so its add button must
        // stay hidden.
        AppHost.signUp(server, "13716000053");

        Intent open = new Intent().putExtra("uid", String.valueOf(owner.uid));
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // frame runs inside the wait so each poll lays out the grid again, and rows bound after
        // the data arrives become views textView can find.
        waitFor("the videos", () -> {
            frame(list);
            return grid.getAdapter().getItemCount() == 2 && textView(grid, "01:05") != null;
        });
        // Newest first: the liked one.
        View newest = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("00:08", ((android.widget.TextView) newest.findViewById(R.id.time)).getText().toString());
        assertEquals("1", ((android.widget.TextView) newest.findViewById(R.id.likeCount)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.addButton).getVisibility());
    }

    /** A take of seven seconds in the recorder that from opened, kept (not yet handed back to from). */
    public static BeautyCaptureVideoActivity record(Activity from) {
        // Granting these permissions on the application before the recorder opens lets it use the
        // camera, microphone and storage without a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautyCaptureVideoActivity recorder = AppHost.next(from, BeautyCaptureVideoActivity.class);
        // The same record button starts the take here and stops it after recordPastSixSeconds has
        // advanced its counter; yes then confirms the take.
        AppHost.click(recorder, R.id.record_btn);
        VideoAuthTest.recordPastSixSeconds(recorder.findViewById(R.id.record_times));
        AppHost.click(recorder, R.id.record_btn);
        AppHost.click(recorder, R.id.yes_btn);
        return recorder;
    }

    /**
     * A take of seven seconds in the recorder that from opened, handed back to from; then the cover
     * screen that from opens for it, its first frame saved as the cover. The cover screen's result
     * is handed back to from too.
     */
    public static void recordAndSave(Activity from) {
        BeautyCaptureVideoActivity recorder = record(from);
        // Robolectric finds the request code by matching the intent the opener started, so the
        // recorder's own intent is passed together with the result code and intent it set. Without
        // this the opener never learns of the take and never opens the cover screen.
        Shadows.shadowOf(from).receiveResult(recorder.getIntent(), Shadows.shadowOf(recorder).getResultCode(),
                Shadows.shadowOf(recorder).getResultIntent());

        VideoSetCoverActivity cover = AppHost.next(from, VideoSetCoverActivity.class);
        cover.onWindowFocusChanged(true); // as the window manager does once the screen shows
        RecyclerView frames = cover.findViewById(R.id.recyclerView);
        // Waiting for all ten frames makes sure the first one, which becomes the cover, has been
        // taken before save is clicked.
        waitFor("the frames to pick a cover from", () -> frames.getAdapter().getItemCount() == 10);
        AppHost.click(cover, R.id.info_save);
        // The cover screen finishing is the sign the save is done; its result is only delivered
        // after that, so the list sees a finished save.
        waitFor("the video saved", cover::isFinishing);
        Shadows.shadowOf(from).receiveResult(cover.getIntent(), Shadows.shadowOf(cover).getResultCode(),
                Shadows.shadowOf(cover).getResultIntent());
    }

    @Test
    public void aVideoRecordedForMyListIsSavedWithACoverAndListed() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000055");
        // Passing the signed-in user's own id makes this the user's own list, so the add button is
        // offered.
        Intent open = new Intent().putExtra("uid", PreferenceManager.getInstance().getUserId());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        AppHost.click(list, R.id.addButton);
        recordAndSave(list);

        RecyclerView grid = list.findViewById(R.id.recycler_view);
        View mine = waitFor("my video listed", () -> {
            frame(list);
            return grid.getLayoutManager().findViewByPosition(0);
        });
        String length = ((android.widget.TextView) mine.findViewById(R.id.time)).getText().toString();
        // How far the simulated clock ran during the take decides its exact length, so any of
        // 00:07 to 00:09 is accepted; the length is the assert message on failure.
        assertTrue(length, length.matches("00:0[7-9]"));
    }

    @Test
    public void aSavedFileThatIsNoVideoGoesToTheCoverScreenWhichSaysNoFrameCouldBeTaken() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000054");
        Intent open = new Intent().putExtra("uid", PreferenceManager.getInstance().getUserId());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addButton).getVisibility());

        AppHost.click(list, R.id.addButton);
        Intent recorder = waitFor("the recorder", () -> Shadows.shadowOf(list).getNextStartedActivity());
        assertEquals(BeautyCaptureVideoActivity.class.getName(), recorder.getComponent().getClassName());
        // Plain text bytes under an .mp4 name make a file from which no duration can be read.
        File clip = new File(list.getCacheDir(), "saved1.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("a saved clip".getBytes("UTF-8"));
        }
        // Returning RESULT_OK with a local_path extra makes the list act as if the recorder had
        // saved this file.
        Shadows.shadowOf(list).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("local_path", clip.getAbsolutePath()));

        // The server has no such file yet, so the cover screen opens; the file tells no duration, so
        // no frames are taken, which the screen reports.
        VideoSetCoverActivity cover = AppHost.next(list, VideoSetCoverActivity.class);
        cover.onWindowFocusChanged(true); // as the window manager does once the screen shows
        waitFor("the frame error", () -> "获取视频封面图失败".equals(AppHost.lastToast()));
        // Saving with no cover taken is refused with a toast, and the screen still finishes.
        AppHost.click(cover, R.id.info_save);
        waitFor("the save refused", () -> "视频封面，获取失败，请重试".equals(AppHost.lastToast()));
        assertTrue(cover.isFinishing());
    }
}
